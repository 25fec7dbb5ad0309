package wt.epm.structure;

import java.util.Collection;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * The usual NavigateResultProcessors. Each collects into the collection it is given, or into a
 * map from each object navigated from (or, when keyed by the other side, from each object found)
 * to the set of what was found for it.
 */
public class NavigateCollectors {

    /** Collects one item per link into a collection or a keyed map of sets. */
    public abstract static class AbstractCollector implements NavigateResultProcessor {
        private final Collection collection;
        private final WTKeyedMap map;
        private final boolean keyByOtherSide;

        AbstractCollector(Collection collection) {
            this.collection = collection;
            this.map = null;
            this.keyByOtherSide = false;
        }

        AbstractCollector(WTKeyedMap map, boolean keyByOtherSide) {
            this.collection = null;
            this.map = map;
            this.keyByOtherSide = keyByOtherSide;
        }

        abstract Object item(BinaryLink link, Persistable otherSide);

        public void process(Persistable from, BinaryLink link, Persistable otherSide) throws WTException {
            Object item = item(link, otherSide);
            if (map == null) {
                collection.add(item);
                return;
            }
            Persistable key = keyByOtherSide ? otherSide : from;
            WTCollection found = (WTCollection) map.get(key);
            if (found == null) {
                found = new WTHashSet();
                map.put(key, found);
            }
            found.add(item);
        }

        public Object getResult() {
            return map == null ? collection : map;
        }
    }

    /** Collects the links. */
    public static class Links extends AbstractCollector {
        public Links(Collection collection) {
            super(collection);
        }

        public Links(WTKeyedMap map, boolean keyByOtherSide) {
            super(map, keyByOtherSide);
        }

        Object item(BinaryLink link, Persistable otherSide) {
            return link;
        }
    }

    /** Collects the links, with the objects on their other side loaded. */
    public static class LinksObjects extends Links {
        public LinksObjects(Collection collection) {
            super(collection);
        }

        public LinksObjects(WTKeyedMap map, boolean keyByOtherSide) {
            super(map, keyByOtherSide);
        }
    }

    /** Collects the objects on the other side of the links. */
    public static class OtherSideObjects extends AbstractCollector {
        public OtherSideObjects(Collection collection) {
            super(collection);
        }

        public OtherSideObjects(WTKeyedMap map, boolean keyByOtherSide) {
            super(map, keyByOtherSide);
        }

        Object item(BinaryLink link, Persistable otherSide) {
            return otherSide;
        }
    }
}

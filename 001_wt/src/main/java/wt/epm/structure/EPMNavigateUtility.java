package wt.epm.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import wt.epm.EPMDocumentMaster;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectSetVector;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;
import wt.util.WTException;

/**
 * Navigates the EPM structure links for the structure service: from each seed over the links of a
 * Relationship to the objects in its role, keeping only the objects a QuerySpec selects, and, for
 * the "to iteration" forms, resolving masters to their iterations by a config spec.
 */
public class EPMNavigateUtility {

    /**
     * Collects the results into one QueryResult: the objects on the other side when onlyOtherSide
     * is set, else the links.
     */
    public static class QueryResultProcessor implements NavigateResultProcessor {
        private final boolean onlyOtherSide;
        private final List<Object> rows = new ArrayList<Object>();

        public QueryResultProcessor(boolean onlyOtherSide) {
            this.onlyOtherSide = onlyOtherSide;
        }

        public void process(Persistable from, BinaryLink link, Persistable otherSide) {
            Object row = onlyOtherSide ? otherSide : link;
            if (!rows.contains(row)) {
                rows.add(row);
            }
        }

        public Object getResult() {
            return new QueryResult(new ObjectVector(new Vector<Object>(rows)));
        }
    }

    /**
     * Navigates from each root over the relationship and hands each link found to the processor.
     * An expansion follows the roots' own links; a navigation also starts from the masters of the
     * roots, so that links held by a master are found from its iterations.
     */
    public static Object navigate(WTCollection roots, Relationship relationship, QuerySpec spec,
            NavigateResultProcessor processor, boolean expand) throws WTException {
        WTHashSet selected = select(spec);
        for (Iterator i = roots.persistableIterator(); i.hasNext();) {
            Persistable root = (Persistable) i.next();
            visit(root, root, relationship, selected, processor);
            if (!expand && root instanceof Iterated) {
                visit(root, ((Iterated) root).getMaster(), relationship, selected, processor);
            }
        }
        return processor.getResult();
    }

    private static void visit(Persistable root, Persistable start, Relationship relationship, WTHashSet selected,
            NavigateResultProcessor processor) throws WTException {
        if (start == null || !PersistenceHelper.isPersistent(start)) {
            return;
        }
        QueryResult links = PersistenceHelper.manager.navigate(start, relationship.getTargetRole(), relationship.getLinkClass(), false);
        while (links.hasMoreElements()) {
            BinaryLink link = (BinaryLink) links.nextElement();
            Persistable otherSide = link.getOtherObject(start);
            // the spec selects either the links or the objects at their other side
            if (selected == null || selected.contains(otherSide) || selected.contains(link)) {
                processor.process(root, link, otherSide);
            }
        }
    }

    /** The objects the spec selects, or null for no spec. */
    private static WTHashSet select(QuerySpec spec) throws WTException {
        if (spec == null) {
            return null;
        }
        WTHashSet selected = new WTHashSet();
        PersistenceHelper.manager.find(spec, selected);
        return selected;
    }

    /** The objects (onlyOtherSide) or the links that the seed reaches over the relationship. */
    public static QueryResult navigate(Persistable seed, Relationship relationship, QuerySpec spec, boolean onlyOtherSide)
            throws WTException {
        WTHashSet roots = new WTHashSet();
        roots.add(seed);
        return (QueryResult) navigate(roots, relationship, spec, new QueryResultProcessor(onlyOtherSide), true);
    }

    /** Per seed, the set of objects (onlyOtherSide) or links reached over the relationship. */
    public static WTKeyedMap navigate(WTCollection seeds, Relationship relationship, QuerySpec spec, boolean onlyOtherSide)
            throws WTException {
        NavigateResultProcessor processor = onlyOtherSide
                ? new NavigateCollectors.OtherSideObjects(new WTKeyedHashMap(), false)
                : new NavigateCollectors.Links(new WTKeyedHashMap(), false);
        return (WTKeyedMap) navigate(seeds, relationship, spec, processor, true);
    }

    /**
     * Per seed, the iterations that the config spec selects for the masters reached over the
     * relationship; with onlyOtherSide unset each entry is a {link, iteration} pair.
     */
    public static WTKeyedMap navigate(WTCollection seeds, Relationship relationship, QuerySpec spec, boolean onlyOtherSide,
            ConfigSpec configSpec) throws WTException {
        WTKeyedMap result = new WTKeyedHashMap();
        for (Iterator i = seeds.persistableIterator(); i.hasNext();) {
            Persistable seed = (Persistable) i.next();
            QueryResult found = navigateToIteration(new Persistable[] { seed }, relationship, spec, onlyOtherSide, configSpec);
            WTCollection set = new WTHashSet();
            while (found.hasMoreElements()) {
                Object row = found.nextElement();
                set.add(row instanceof Persistable[] ? ((Persistable[]) row)[1] : row);
            }
            result.put(seed, set);
        }
        return result;
    }

    /** The object id of the seed, to navigate from later. */
    public static ObjectIdentifier getId(Persistable seed) {
        return PersistenceHelper.getObjectIdentifier(seed);
    }

    /** The masters of the objects of the result (a master stands for itself). */
    public static EPMDocumentMaster[] getIds(QueryResult objects) {
        List<EPMDocumentMaster> masters = new ArrayList<EPMDocumentMaster>();
        for (Iterator i = objects.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Object o = i.next();
            Object master = o instanceof Iterated ? ((Iterated) o).getMaster() : o;
            if (master instanceof EPMDocumentMaster && !masters.contains(master)) {
                masters.add((EPMDocumentMaster) master);
            }
        }
        return masters.toArray(new EPMDocumentMaster[masters.size()]);
    }

    public static QueryResult navigateMasterToIteration(ObjectIdentifier seed, Relationship relationship, QuerySpec spec,
            boolean onlyOtherSide, ConfigSpec configSpec) throws WTException {
        return navigateToIteration(new Persistable[] { PersistenceHelper.manager.refresh(seed) }, relationship, spec,
                onlyOtherSide, configSpec);
    }

    public static QueryResult navigateMasterToIteration(Persistable[] seeds, Relationship relationship, QuerySpec spec,
            boolean onlyOtherSide, ConfigSpec configSpec) throws WTException {
        return navigateToIteration(seeds, relationship, spec, onlyOtherSide, configSpec);
    }

    public static QueryResult navigateToIteration(ObjectIdentifier seed, Relationship relationship, QuerySpec spec,
            boolean onlyOtherSide, ConfigSpec configSpec) throws WTException {
        return navigateMasterToIteration(seed, relationship, spec, onlyOtherSide, configSpec);
    }

    /**
     * From each seed (a master is first resolved to its iterations by the config spec) over the
     * relationship; each master found is resolved to the iterations the config spec selects. The
     * rows are the iterations, or {link, iteration} pairs when onlyOtherSide is unset.
     */
    public static QueryResult navigateToIteration(Persistable[] seeds, Relationship relationship, QuerySpec spec,
            boolean onlyOtherSide, ConfigSpec configSpec) throws WTException {
        WTHashSet selected = select(spec);
        Vector<Object> rows = new Vector<Object>();
        for (int s = 0; s < seeds.length; s++) {
            for (Persistable start : resolve(seeds[s], configSpec)) {
                QueryResult links = PersistenceHelper.manager.navigate(start, relationship.getTargetRole(),
                        relationship.getLinkClass(), false);
                while (links.hasMoreElements()) {
                    BinaryLink link = (BinaryLink) links.nextElement();
                    Persistable otherSide = link.getOtherObject(start);
                    // the spec selects either the links or the objects at their other side
                    if (selected != null && !selected.contains(otherSide) && !selected.contains(link)) {
                        continue;
                    }
                    for (Persistable iteration : resolve(otherSide, configSpec)) {
                        Object row = onlyOtherSide ? iteration : new Persistable[] { link, iteration };
                        if (!onlyOtherSide || !rows.contains(row)) {
                            rows.add(row);
                        }
                    }
                }
            }
        }
        return onlyOtherSide ? new QueryResult(new ObjectVector(rows)) : new QueryResult(new ObjectSetVector(rows));
    }

    /** A master's iterations that the config spec selects; any other object stands for itself. */
    private static List<Persistable> resolve(Persistable object, ConfigSpec configSpec) throws WTException {
        List<Persistable> list = new ArrayList<Persistable>();
        if (!(object instanceof Mastered)) {
            list.add(object);
            return list;
        }
        QueryResult versions = VersionControlHelper.service.allVersionsOf((Mastered) object);
        if (configSpec != null) {
            versions = configSpec.process(versions);
        }
        while (versions.hasMoreElements()) {
            list.add((Persistable) versions.nextElement());
        }
        return list;
    }
}

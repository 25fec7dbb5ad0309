package wt.epm.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.part.WTPart;
import wt.util.WTException;

/** Finds the objects associated with parts and CAD documents through describe links. */
public class AssociatedObjects {

    /**
     * The CAD documents describing the given parts and the parts the given documents describe; with
     * buildRules also the sources of the parts' build rules and the targets of the documents' ones.
     */
    public List findEPMRelated(Collection seeds, boolean buildRules) throws WTException {
        WTCollection related = new WTHashSet();
        for (Iterator i = seeds instanceof WTCollection ? ((WTCollection) seeds).persistableIterator() : seeds.iterator(); i.hasNext();) {
            Persistable seed = (Persistable) i.next();
            boolean part = seed instanceof WTPart;
            if (!part && !(seed instanceof EPMDocument)) {
                continue;
            }
            for (QueryResult qr = PersistenceHelper.manager.navigate(seed, part ? "describedBy" : "describes", EPMDescribeLink.class, true); qr.hasMoreElements();) {
                related.add(qr.nextElement());
            }
            if (!buildRules) {
                continue;
            }
            for (QueryResult qr = PersistenceHelper.manager.navigate(seed, part ? EPMBuildRule.BUILD_SOURCE_ROLE : EPMBuildRule.BUILD_TARGET_ROLE, EPMBuildRule.class, true); qr.hasMoreElements();) {
                related.add(qr.nextElement());
            }
        }
        return new ArrayList(related.persistableCollection());
    }
}

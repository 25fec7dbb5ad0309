package wt.epm.structure;

import java.util.Collection;
import java.util.Iterator;

import wt.epm.EPMDocument;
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
     * The CAD documents describing the given parts and the parts the given documents describe;
     * with includeSeeds the seeds themselves as well.
     */
    public Collection findEPMRelated(WTCollection seeds, boolean includeSeeds) throws WTException {
        WTCollection related = new WTHashSet();
        for (Iterator i = seeds.persistableIterator(); i.hasNext();) {
            Persistable seed = (Persistable) i.next();
            String role = seed instanceof WTPart ? "describedBy" : seed instanceof EPMDocument ? "describes" : null;
            if (role == null) {
                continue;
            }
            for (QueryResult qr = PersistenceHelper.manager.navigate(seed, role, EPMDescribeLink.class, true); qr.hasMoreElements();) {
                related.add(qr.nextElement());
            }
            if (includeSeeds) {
                related.add(seed);
            }
        }
        return related;
    }
}

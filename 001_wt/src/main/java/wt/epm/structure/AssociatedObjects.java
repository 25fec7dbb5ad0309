package wt.epm.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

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
    public List findEPMRelated(Collection seeds, boolean includeSeeds) throws WTException {
        WTCollection related = new WTHashSet();
        for (Iterator i = seeds instanceof WTCollection ? ((WTCollection) seeds).persistableIterator() : seeds.iterator(); i.hasNext();) {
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
        return new ArrayList(related.persistableCollection());
    }
}

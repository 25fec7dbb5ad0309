package wt.epm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.epm.familytable.EPMFamilyTable;
import wt.epm.structure.EPMContainedIn;
import wt.epm.structure.EPMVariantLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * A CAD document family: a family table and the documents contained in it (EPMContainedIn). The
 * generic is the member that is no variant; the instances are the variants of the generic.
 */
public class EPMFamily {

    private final EPMFamilyTable familyTable;
    private final List<EPMDocument> members = new ArrayList<EPMDocument>();
    private final List<EPMDocument> allMembers = new ArrayList<EPMDocument>();

    private EPMFamily(EPMFamilyTable familyTable) {
        this.familyTable = familyTable;
    }

    public static QueryResult findFamilies(QueryResult objects) throws WTException {
        return findFamilies(objects, false, false);
    }

    public static QueryResult findFamilies(QueryResult objects, boolean completeFamilies) throws WTException {
        return findFamilies(objects, completeFamilies, false);
    }

    /**
     * The families of the given documents and family tables. A family holds the given documents
     * contained in its table, or with completeFamilies every document contained in it; with
     * latestOnly only the latest iterations of the table's documents count.
     */
    public static QueryResult findFamilies(QueryResult objects, boolean completeFamilies, boolean latestOnly)
            throws WTException {
        Map<ObjectIdentifier, EPMFamily> families = new LinkedHashMap<ObjectIdentifier, EPMFamily>();
        for (Iterator i = objects.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof EPMFamilyTable) {
                family(families, (EPMFamilyTable) o, latestOnly);
            } else if (o instanceof EPMDocument) {
                QueryResult tables = PersistenceHelper.manager.navigate((EPMDocument) o, "containedIn", EPMContainedIn.class, true);
                while (tables.hasMoreElements()) {
                    EPMFamily family = family(families, (EPMFamilyTable) tables.nextElement(), latestOnly);
                    if (!family.members.contains(o)) {
                        family.members.add((EPMDocument) o);
                    }
                }
            }
        }
        Vector<Object> result = new Vector<Object>();
        for (EPMFamily family : families.values()) {
            if (completeFamilies || family.members.isEmpty()) {
                family.members.clear();
                family.members.addAll(family.allMembers);
            }
            result.add(family);
        }
        return new QueryResult(new ObjectVector(result));
    }

    private static EPMFamily family(Map<ObjectIdentifier, EPMFamily> families, EPMFamilyTable table, boolean latestOnly)
            throws WTException {
        ObjectIdentifier key = PersistenceHelper.getObjectIdentifier(table);
        EPMFamily family = families.get(key);
        if (family == null) {
            family = new EPMFamily(table);
            QueryResult docs = PersistenceHelper.manager.navigate(table, "member", EPMContainedIn.class, true);
            while (docs.hasMoreElements()) {
                EPMDocument doc = (EPMDocument) docs.nextElement();
                if (!latestOnly || !(doc instanceof Iterated) || ((Iterated) doc).isLatestIteration()) {
                    family.allMembers.add(doc);
                }
            }
            families.put(key, family);
        }
        return family;
    }

    /** The family of the document, complete; null when it is in no family table. */
    public static EPMFamily getEPMFamily(EPMDocument document) throws WTException {
        Vector<Object> one = new Vector<Object>();
        one.add(document);
        QueryResult families = findFamilies(new QueryResult(new ObjectVector(one)), true, false);
        return families.hasMoreElements() ? (EPMFamily) families.nextElement() : null;
    }

    public EPMFamilyTable getFamilyTable() {
        return familyTable;
    }

    public List<EPMDocument> getFamilyMembers() {
        return members;
    }

    /** True when the family holds every document contained in its table. */
    public boolean isComplete() {
        return members.containsAll(allMembers);
    }

    /** The member that is no variant of another. */
    public EPMDocument getGeneric() throws WTException {
        for (EPMDocument member : members) {
            if (genericMaster(member) == null) {
                return member;
            }
        }
        return members.isEmpty() ? null : members.get(0);
    }

    /** The members other than the generic. */
    public List<EPMDocument> getInstances() throws WTException {
        List<EPMDocument> instances = new ArrayList<EPMDocument>(members);
        instances.remove(getGeneric());
        return instances;
    }

    /** True when every instance is a variant of the family's generic. */
    public boolean isCompatible() throws WTException {
        EPMDocument generic = getGeneric();
        for (EPMDocument instance : getInstances()) {
            Persistable master = genericMaster(instance);
            if (master == null || !PersistenceHelper.isEquivalent(master, generic.getMaster())) {
                return false;
            }
        }
        return true;
    }

    private static Persistable genericMaster(EPMDocument document) throws WTException {
        QueryResult generics = PersistenceHelper.manager.navigate(document, "generic", EPMVariantLink.class, true);
        return generics.hasMoreElements() ? (Persistable) generics.nextElement() : null;
    }
}

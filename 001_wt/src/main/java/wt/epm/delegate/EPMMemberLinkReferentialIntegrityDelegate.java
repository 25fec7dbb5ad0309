/*
 * Writes the messages shown when deleting objects is blocked by EPMMemberLink references. Each
 * protected link's role A object is grouped under its role B object. One WTMessage (EPMResource
 * "146") is then written per distinct role B. It names that object and the role A display
 * identities, listing only one entry per version branch.
 */
package wt.epm.delegate;

import java.util.HashSet;
import java.util.Iterator;

import wt.epm.structure.EPMMemberLink;
import wt.fc.Persistable;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;

public class EPMMemberLinkReferentialIntegrityDelegate
        implements ReferentialIntegrityExceptionHandler
{
    private static final String RESOURCE = "wt.epm.delegate.delegateResource";
    private static final String CLASSNAME = EPMMemberLinkReferentialIntegrityDelegate.class.getName();
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /**
     * Only the keys of a_protectedSet are read. a_messages needs free slots from a_offset for one
     * message per distinct role B object, and the return value is that count.
     */
    public int buildMessage(WTValuedMap a_protectedSet, Object[] a_messages, int a_offset)
            throws WTException
    {
        int ret = 0;
        WTKeyedMap m = new WTKeyedHashMap();
        for (Iterator itr = a_protectedSet.wtKeySet().persistableIterator(); itr.hasNext(); ) {
            EPMMemberLink link = (EPMMemberLink)itr.next();
            Persistable roleA = link.getRoleAObject();
            Persistable roleB = link.getRoleBObject();
            // Grouping by role B means three links from A1, A2 and A3 to the same B produce one
            // message, not three.
            WTSet slaves = (WTSet)m.get(roleB);
            if (slaves == null) {
                slaves = new WTHashSet();
                m.put(roleB, slaves);
            }
            slaves.add(roleA);
        }
        // ret counts messages written and is also the slot offset; it is incremented after each
        // message.
        for (Iterator itr = m.wtKeySet().persistableIterator(); itr.hasNext(); ret++) {
            Persistable roleB = (Persistable)itr.next();
            WTSet slaves = (WTSet)m.get(roleB);
            Object[] args = { IdentityFactory.getDisplayIdentifier(roleB), getUsers(slaves) };
            a_messages[(a_offset + ret)] = new WTMessage("wt.epm.util.EPMResource", "146", args);
        }

        return ret;
    }

    /**
     * Takes the first element without checking hasNext, so the collection must be non-empty. Sets
     * built in buildMessage always hold at least one object. Each element must be Iterated. Only
     * the first object seen on each branch is listed; for example, two iterations of one branch
     * plus one iteration of another branch give two entries.
     */
    private LocalizableMessageCollection getUsers(WTCollection wtc)
            throws WTException
    {
        HashSet disp = new HashSet(wtc.size());
        Iterator itr = wtc.persistableIterator();
        Object obj = itr.next();
        disp.add(IdentityFactory.getDisplayIdentity(obj));
        HashSet branchIds = new HashSet(wtc.size());
        branchIds.add(VersionControlHelper.getBranchIdentifier((Iterated)obj));
        while (itr.hasNext()) {
            Object l = itr.next();
            if (branchIds.contains(VersionControlHelper.getBranchIdentifier((Iterated)l)))
                continue;
            branchIds.add(VersionControlHelper.getBranchIdentifier((Iterated)l));
            disp.add(IdentityFactory.getDisplayIdentity(l));
        }
        return new LocalizableMessageCollection(disp);
    }
}

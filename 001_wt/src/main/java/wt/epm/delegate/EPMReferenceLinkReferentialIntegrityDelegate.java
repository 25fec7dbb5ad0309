package wt.epm.delegate;

import java.util.HashSet;
import java.util.Iterator;

import wt.epm.structure.EPMReferenceLink;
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

/**
 * EPMReferenceLinkReferentialIntegrityDelegate is a Referential Integrity Exception Handler which
 * is executed during object deletions. This handler attempts to build a meaningful
 * message describing why an EPMReferenceLink may not be deleted.
 */
public class EPMReferenceLinkReferentialIntegrityDelegate implements ReferentialIntegrityExceptionHandler {
    static final private String RESOURCE = "wt.epm.delegate.delegateResource";
    static final private String CLASSNAME = EPMReferenceLinkReferentialIntegrityDelegate.class.getName();
    static final private String EPMRESOURCE = "wt.epm.util.EPMResource";


    /**
     * Creates one message per RoleB parent of the EPMReferenceLinks that
     * cannot be removed, naming the parent and the objects referencing it.
     * The messages are stored into buildMessageParameters starting at anInt.
     * @param newObjectKeysMap A collection of the qualified keys that contain objects that may be removed.
     * @param buildMessageParameters A array of messages for the failed deletes.
     * @param anInt A starting position in the buildMessageParameters object.
     * @return An integer count of the number of new messages.
     */
    public int buildMessage( WTValuedMap newObjectKeysMap,
                             Object buildMessageParameters[],
                             int anInt) throws WTException {

        int retval = 0;
        WTKeyedMap kMap = new WTKeyedHashMap();

        // Keys must be EPMReferenceLinks. Links are grouped by their role B parent, collecting the
        // role A objects that reference it. Example: links A1→B1, A2→B1 and A3→B2 give two groups,
        // B1 with {A1, A2} and B2 with {A3}.
        Iterator itor = newObjectKeysMap.wtKeySet().persistableIterator();
        while ( itor.hasNext() ) {
            EPMReferenceLink lnk = (EPMReferenceLink)itor.next();

            Persistable a = lnk.getRoleAObject();
            Persistable b = lnk.getRoleBObject();

            WTSet s = (WTSet)kMap.get( b );
            if ( s == null ) {
                s = new WTHashSet();
                kMap.put( b, s );
            }
            s.add( a );
        }

        Iterator itor2 = ((WTCollection)kMap.wtKeySet()).persistableIterator();
        Object[] params;
        Object obj;

        while ( itor2.hasNext() ) {
            obj = itor2.next();
            WTSet s = (WTSet)kMap.get( obj );

            params = new Object[2];
            params[0] = IdentityFactory.getDisplayIdentity(obj);
            params[1] = getReferencedBy(s);
            // Messages are written from anInt onward, and the post-increment puts the first one at
            // anInt. The array needs one free slot per distinct parent. In the example, slots
            // anInt and anInt+1 are filled and 2 is returned.
            buildMessageParameters[anInt + (retval++)] = new WTMessage(EPMRESOURCE , "147", params);
        }
        return retval;                     		// This method returns an integer count of the number messages added.
    }



    // lists one display identity per version branch, skipping further iterations of the same branch
    private LocalizableMessageCollection getReferencedBy(WTCollection c) throws WTException {

        HashSet displaySet = new HashSet(c.size());
        Iterator itor = c.persistableIterator();
        // The first element is read without hasNext, so c must not be empty. buildMessage always
        // puts at least one object into each set.
        Object obj = itor.next();
        displaySet.add( IdentityFactory.getDisplayIdentity(obj) );

        HashSet<Object> bids = new HashSet<Object> (c.size());
        // Every object must be Iterated. Only the first iteration met in each branch is listed, so
        // which iteration is shown depends on iteration order.
        bids.add( VersionControlHelper.getBranchIdentifier( (Iterated) obj) );

        while ( itor.hasNext() ) {
            obj = itor.next();

            Object bid = VersionControlHelper.getBranchIdentifier( (Iterated) obj);
            if ( bids.contains(bid) ) {
                continue;
            }
            bids.add( bid );
            displaySet.add( IdentityFactory.getDisplayIdentity(obj) );
        }

        // The HashSet also drops equal display identities, and the order of the listed identities
        // is not defined.
        return new LocalizableMessageCollection(displaySet);
    }
}

/*
 * Copies an equivalence link from an original part to its copy through the delegate the service
 * provider returns for that link. The copy replaces the original's end and the far end stays.
 * Passing the far end as the original gives null.
 */
package wt.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import wt.associativity.EquivalenceLink;
import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/** Copying a part carries its links over: the copy takes the original's end, the other end stays. */
class CopyObjectToObjectLinkDelegateTest {

    /**
     * The master is saved before the part that refers to it; the helper always uses this order.
     */
    private static WTPart part(String number) throws Exception {
        WTPart part = WTPart.newWTPart(number, number);
        PersistenceHelper.manager.save(part.getMaster());
        return (WTPart) PersistenceHelper.manager.save(part);
    }

    @Test
    void linkIsCopiedOntoTheCopy() throws Exception {
        WTPart original = part("CP-1");
        WTPart copy = part("CP-2");
        WTPart other = part("CP-3");
        EquivalenceLink link = (EquivalenceLink) PersistenceHelper.manager.save(EquivalenceLink.newEquivalenceLink(original, other));
        // The service is selected by the link instance, with a null selector.
        CopyBinaryLinkDelegate delegate = (CopyBinaryLinkDelegate) DefaultServiceProvider.getService(CopyBinaryLinkDelegate.class, null, link);

        // The original is the link's upstream end, so in the result the copy takes the upstream
        // end and other remains downstream.
        EquivalenceLink copied = (EquivalenceLink) delegate.copyRelationship(original, copy, link, EquivalenceLink.DOWNSTREAM_ROLE);
        assertEquals(copy, copied.getUpstream());
        assertEquals(other, copied.getDownstream());
        // Here the "original" is the far end and no link is produced, so the result is null.
        assertNull(delegate.copyRelationship(other, copy, link, EquivalenceLink.DOWNSTREAM_ROLE));
    }
}

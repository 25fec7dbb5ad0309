/*
 * The all-versions action delegate, fetched by its context service name, answers TRUE for a part
 * and throws for the part's master, with the master's class name in the message.
 */
package wt.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.part.WTPart;
import wt.util.WTException;

/** The all-versions action is enabled for a versioned object and refused, naming its class, for any other. */
class AllVersionsActionDelegateTest {

    @Test
    void nonVersionedObjectIsRefusedWithItsClass() throws Exception {
        AllVersionsActionDelegate delegate = (AllVersionsActionDelegate) new ActionDelegateFactory().getDelegate(AllVersionsActionDelegate.CONTEXT_SERVICE_NAME);
        WTPart part = WTPart.newWTPart("AV-1", "Axle");
        // A new, unsaved part is enough here; the delegate answers TRUE for it.
        assertEquals(Boolean.TRUE, delegate.enableable(part));

        // The master is not versioned, so the call throws instead of returning FALSE.
        WTException refused = assertThrows(WTException.class, () -> delegate.enableable(part.getMaster()));
        assertTrue(refused.getLocalizedMessage().contains("WTPartMaster"), refused.getLocalizedMessage());
    }
}

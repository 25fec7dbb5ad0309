/*
 * Checks model-item-to-part-master links from both sides. The test saves two links, each with its
 * own model item, to one part master. It navigates from the part to find both links. It then asks
 * the referential-integrity handler looked up for the link type to describe the violations map.
 * The map keys both links to the same part, and the handler is expected to produce one message.
 */
package wt.epm.modelitems.link;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.epm.modelitems.ModelItem;
import wt.fc.PersistenceHelper;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTValuedHashMap;
import wt.method.MethodContext;
import wt.part.WTPartMaster;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/** Model items linked to a part master are found from it, and its refused deletion names the part once. */
class ModelItemPartLinkTest {

    @Test
    void linkedPartIsNavigatedAndReportedOnce() throws Exception {
        MethodContext context = new MethodContext("modelItemLink", null);
        try {
            WTPartMaster part = (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("MI-1", "Shaft"));
            WTValuedHashMap violations = new WTValuedHashMap();
            // Two links with the names axis0 and axis1 point at the same part. Each saved link is
            // mapped to that part, so the part appears twice as a value.
            for (int i = 0; i < 2; i++) {
                ModelItemPartLink link = new ModelItemPartLink();
                link.setItem((ModelItem) PersistenceHelper.manager.save(new ModelItem()));
                link.setPartMaster(part);
                link.setAsStoredName("axis" + i);
                violations.put(PersistenceHelper.manager.save(link), part);
            }
            // Navigating from the part along the item role is expected to return both links.
            assertEquals(2, PersistenceHelper.manager.navigate(part, ModelItemPartLink.ITEM_ROLE, ModelItemPartLink.class, true).size());

            // The handler is looked up by the first link in the map, so the lookup depends on the
            // link's type.
            ReferentialIntegrityExceptionHandler handler = (ReferentialIntegrityExceptionHandler) DefaultServiceProvider.getService(
                    ReferentialIntegrityExceptionHandler.class, null, violations.wtKeySet().persistableIterator().next());
            Object[] messages = new Object[2];
            // buildMessage starts at index 0 and reports one message written. The second slot
            // stays null, so the part shared by both links is named once.
            assertEquals(1, handler.buildMessage(violations, messages, 0));
            assertEquals(null, messages[1]);
        } finally {
            context.unregister();
        }
    }
}

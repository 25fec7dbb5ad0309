/*
 * Shows that deleting content also deletes its holder links as part of the same call. A PRE_DELETE
 * listener registered on the default manager service vetoes any multi-object delete whose target
 * includes the link. The veto's exception must surface from deleteContent with the content still
 * present. Once the listener is removed, the same call succeeds.
 */
package wt.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.events.KeyedEventListener;
import wt.events.KeyedEventListenerAdapter;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.services.ServiceFactory;
import wt.util.WTException;

/** Deleting content deletes the links of its holders with it: a listener's veto of the links' delete reaches the caller. */
class ContentServiceEventsTest {

    @Test
    void vetoOfTheHolderLinksDeleteStopsDeleteContent() throws Exception {
        ContentHolder holder = (ContentHolder) PersistenceHelper.manager.save(new ContentDownloadAccessTest.Holder());
        ApplicationData data = (ApplicationData) PersistenceHelper.manager.save(ApplicationData.newApplicationData(holder));
        HolderToContent link = (HolderToContent) PersistenceHelper.manager.save(HolderToContent.newHolderToContent(holder, data));
        WTHashSet contents = new WTHashSet();
        contents.add(data);
        ContentServiceSvr service = (ContentServiceSvr) ServiceFactory.getService(ContentServiceSvr.class);

        ManagerService host = ManagerServiceFactory.getDefault();
        // The key ties the listener to pre-delete events only, so saves and other events reach it
        // under no other key.
        String key = PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.PRE_DELETE);
        KeyedEventListener veto = new KeyedEventListenerAdapter() {
            @Override
            public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                // The target is a collection because the event is multi-object. The test vetoes
                // only when the link is in it, so other deletes in the same run are unaffected.
                if (((WTCollection) ((PersistenceManagerEvent) event).getEventTarget()).contains(link)) {
                    throw new WTException("kept");
                }
            }
        };
        host.addEventListener(veto, key);
        try {
            // The listener's own message "kept" reaches the caller unchanged.
            assertEquals("kept", assertThrows(WTException.class, () -> service.deleteContent(contents)).getMessage());
            // The veto on the link delete also stops the content from being deleted.
            assertFalse(PersistenceHelper.isDeleted(data));
        } finally {
            // Removed in finally so the veto cannot leak into the rest of the test or other tests.
            host.removeEventListener(veto, key);
        }
        // The same collection is reused; with no listener the delete goes through.
        service.deleteContent(contents);
        assertTrue(PersistenceHelper.isDeleted(data));
    }
}

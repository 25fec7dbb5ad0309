package wt.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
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

/** The host hands out one started content service for both its interfaces; a listener's veto of its delete reaches the caller. */
class ContentServiceEventsTest {

    @Test
    void vetoOfPreDeleteStopsDeleteContent() throws Exception {
        ApplicationData data = (ApplicationData) PersistenceHelper.manager.save(ApplicationData.newApplicationData(null));
        WTHashSet contents = new WTHashSet();
        contents.add(data);
        ContentServiceSvr service = (ContentServiceSvr) ServiceFactory.getService(ContentServiceSvr.class);
        assertSame(ServiceFactory.getManagerImpl(ContentHelper.service), ServiceFactory.getManagerImpl(service));

        ManagerService host = ManagerServiceFactory.getDefault();
        String key = PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.PRE_DELETE);
        KeyedEventListener veto = new KeyedEventListenerAdapter() {
            @Override
            public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                if (((WTCollection) ((PersistenceManagerEvent) event).getEventTarget()).contains(data)) {
                    throw new WTException("kept");
                }
            }
        };
        host.addEventListener(veto, key);
        try {
            assertEquals("kept", assertThrows(WTException.class, () -> service.deleteContent(contents)).getMessage());
            assertFalse(PersistenceHelper.isDeleted(data));
        } finally {
            host.removeEventListener(veto, key);
        }
        service.deleteContent(contents);
        assertTrue(PersistenceHelper.isDeleted(data));
    }
}

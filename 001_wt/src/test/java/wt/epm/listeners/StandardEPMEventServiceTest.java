package wt.epm.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.wip.WorkInProgressHelper;

/** The CAD event service lets the authoring application veto checking out its document. */
class StandardEPMEventServiceTest {

    @Test
    void applicationVetoStopsCheckout() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("eventVeto", null);
        System.setProperty("wt.epm.applicationVeto.ARBORTEXT", "checkout");
        WTProperties.reset();
        try {
            EPMDocument doc = EPMDocument.newEPMDocument("EVT-1", "Manual", "manual.xml");
            doc.getMaster().setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("ARBORTEXT"));
            PersistenceHelper.manager.save(doc.getMaster());
            EPMDocument saved = (EPMDocument) PersistenceHelper.manager.save(doc);
            WTException veto = assertThrows(WTException.class,
                    () -> WorkInProgressHelper.service.checkout(new WTArrayList(Arrays.asList(saved)), null, "", false));
            assertTrue(veto.getMessage().contains("vetoes checkout"), veto.getMessage());
            assertFalse(WorkInProgressHelper.isCheckedOut(saved));
        } finally {
            System.clearProperty("wt.epm.applicationVeto.ARBORTEXT");
            WTProperties.reset();
            context.unregister();
        }
    }
}

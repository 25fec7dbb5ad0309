/*
 * Checks that deleting the latest generic of a separate family table fails while the method
 * context carries the archive flag. The test saves a generic document and a family table with its
 * master, then links them with a contained-in link. It sets the flag and expects the delete to
 * raise an exception that names the document, and the document to remain persistent. The context
 * is unregistered in finally, so the flag does not outlive the test.
 */
package wt.epm.listeners;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.familytable.EPMSepFamilyTableMaster;
import wt.epm.structure.EPMContainedIn;
import wt.fc.PersistenceHelper;
import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.util.WTException;

/** While an archive is in progress, the generic of a latest family table may not be archived (deleted). */
class ArchiveManagerTest {

    @Test
    void archiveOfLatestFamilyTableMemberIsRefused() throws Exception {
        // The returned service is not used. The call only makes sure the CAD event service has
        // been obtained before any of the saves or the delete.
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("archive", null);
        try {
            EPMDocument generic = EPMDocument.newEPMDocument("ARC-1", "Bolt", "bolt.prt");
            generic.setGeneric(true);
            PersistenceHelper.manager.save(generic.getMaster());
            EPMDocument saved = (EPMDocument) PersistenceHelper.manager.save(generic);
            EPMSepFamilyTable table = new EPMSepFamilyTable();
            table.setMaster((EPMSepFamilyTableMaster) PersistenceHelper.manager.save(new EPMSepFamilyTableMaster()));
            table = (EPMSepFamilyTable) PersistenceHelper.manager.save(table);
            EPMContainedIn link = new EPMContainedIn();
            link.setMember(saved);
            link.setContainedIn(table);
            PersistenceHelper.manager.save(link);

            // The flag is set only after the setup, so just the delete runs under it.
            context.put("archive_context_key", Boolean.TRUE);
            WTException refused = assertThrows(WTException.class, () -> PersistenceHelper.manager.delete(saved));
            // The refusal has to identify the document by its number, ARC-1.
            assertTrue(refused.getLocalizedMessage().contains("ARC-1"), refused.getLocalizedMessage());
            // Refreshing from the store shows the refused delete removed nothing.
            assertTrue(PersistenceHelper.isPersistent(PersistenceHelper.manager.refresh(saved)));
        } finally {
            context.unregister();
        }
    }
}

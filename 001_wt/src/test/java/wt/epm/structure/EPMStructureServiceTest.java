package wt.epm.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTValuedHashMap;
import wt.method.MethodContext;
import wt.services.ServiceFactory;

/** Member links stored on an assembly are navigated both ways and get unique link ids. */
class EPMStructureServiceTest {

    @Test
    void membersAreNavigatedBothWays() throws Exception {
        EPMStructureService service = (EPMStructureService) ServiceFactory.getService(EPMStructureService.class);
        MethodContext context = new MethodContext("structure", null);
        try {
            EPMDocument assembly = EPMDocument.newEPMDocument("ST-1", "Assembly", "st.asm");
            PersistenceHelper.manager.save(assembly.getMaster());
            assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
            EPMDocumentMaster bolt = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("ST-2", "Bolt", "bolt.prt"));
            EPMDocumentMaster nut = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("ST-3", "Nut", "nut.prt"));
            EPMMemberLink first = (EPMMemberLink) PersistenceHelper.manager.save(
                    EPMMemberLink.newEPMMemberLink(assembly, bolt, "bolt.prt", 0));
            EPMMemberLink second = (EPMMemberLink) PersistenceHelper.manager.save(
                    EPMMemberLink.newEPMMemberLink(assembly, nut, "nut.prt", 0));

            QueryResult uses = service.navigateUses(assembly, null);
            assertEquals(2, uses.size());
            QueryResult links = service.navigateUses(assembly, null, false);
            assertTrue(links.nextElement() instanceof EPMMemberLink);
            QueryResult usedBy = service.navigateUsedBy(bolt, null);
            assertEquals(assembly, usedBy.nextElement());
            assertTrue(first.getUniqueLinkID() > 0 && second.getUniqueLinkID() != first.getUniqueLinkID());
        } finally {
            context.unregister();
        }
    }

    /** Copies sent to copyLink that share a unique link id on their new parent are given new ids once stored. */
    @Test
    void copiesSharingALinkIdAreHealed() throws Exception {
        MethodContext context = new MethodContext("copies", null);
        try {
            EPMDocument from = EPMDocument.newEPMDocument("CP-1", "Old", "old.asm");
            PersistenceHelper.manager.save(from.getMaster());
            from = (EPMDocument) PersistenceHelper.manager.save(from);
            EPMDocument to = EPMDocument.newEPMDocument("CP-2", "New", "new.asm");
            PersistenceHelper.manager.save(to.getMaster());
            to = (EPMDocument) PersistenceHelper.manager.save(to);
            WTValuedHashMap copies = new WTValuedHashMap();
            EPMMemberLink[] copy = new EPMMemberLink[2];
            for (int i = 0; i < 2; i++) {
                EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                        EPMDocumentMaster.newEPMDocumentMaster("CP-P" + i, "Part", "p" + i + ".prt"));
                EPMMemberLink link = (EPMMemberLink) PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(from, part));
                copy[i] = (EPMMemberLink) link.duplicate();
                copy[i].setRoleAObject(to);
                copy[i].uniqueLinkID = copy[0].getUniqueLinkID();
                copies.put(link, copy[i]);
            }

            PersistenceServerHelper.manager.copyLink(copies);
            assertNotEquals(((EPMMemberLink) PersistenceHelper.manager.refresh(copy[0])).getUniqueLinkID(),
                    ((EPMMemberLink) PersistenceHelper.manager.refresh(copy[1])).getUniqueLinkID());
        } finally {
            context.unregister();
        }
    }
}

/*
 * Stores CAD assemblies with member and reference links through PersistenceHelper and checks what
 * EPMStructureService and the persistence layer do with them. One test navigates an assembly's
 * links in both directions. One copies links to a new parent through
 * PersistenceServerHelper.copyLink with a forced duplicate unique link id. One checks an assembly
 * out and in to see its links carried along. Each test opens its own method context and
 * unregisters it in a finally block.
 */
package wt.epm.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTValuedHashMap;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.vc.wip.WorkInProgressHelper;

/** Member links stored on an assembly are navigated both ways and get unique link ids. */
class EPMStructureServiceTest {

    @Test
    void membersAreNavigatedBothWays() throws Exception {
        EPMStructureService service = (EPMStructureService) ServiceFactory.getService(EPMStructureService.class);
        MethodContext context = new MethodContext("structure", null);
        try {
            EPMDocument assembly = EPMDocument.newEPMDocument("ST-1", "Assembly", "st.asm");
            // In every setup here the master is saved before its document.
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

            // The two-argument form, with null as its second argument, counts both used masters.
            QueryResult uses = service.navigateUses(assembly, null);
            assertEquals(2, uses.size());
            // With false as the third argument, the first element is the link itself.
            QueryResult links = service.navigateUses(assembly, null, false);
            assertTrue(links.nextElement() instanceof EPMMemberLink);
            QueryResult usedBy = service.navigateUsedBy(bolt, null);
            assertEquals(assembly, usedBy.nextElement());
            // Ids are given on save: both are positive, and they differ within the one assembly.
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
                // The two-argument factory, without child name and number, makes a link that is
                // saved at once.
                EPMMemberLink link = (EPMMemberLink) PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(from, part));
                // The copy is an unsaved duplicate, which is then moved to the new parent
                // document.
                copy[i] = (EPMMemberLink) link.duplicate();
                copy[i].setRoleAObject(to);
                // Both copies take copy[0]'s id. On the first pass copy[0] gets its own id back;
                // on the second, copy[1] gets the same one, so the two clash on the new parent.
                copy[i].uniqueLinkID = copy[0].getUniqueLinkID();
                // Each entry is keyed by the stored original and valued by its copy.
                copies.put(link, copy[i]);
            }

            PersistenceServerHelper.manager.copyLink(copies);
            // Once refreshed from storage, the two stored copies must carry different ids.
            assertNotEquals(((EPMMemberLink) PersistenceHelper.manager.refresh(copy[0])).getUniqueLinkID(),
                    ((EPMMemberLink) PersistenceHelper.manager.refresh(copy[1])).getUniqueLinkID());
        } finally {
            context.unregister();
        }
    }

    /** Check-out carries the member and reference links to the working copy, which keeps them as the checked-in iteration. */
    @Test
    void linksFollowCheckoutAndCheckin() throws Exception {
        EPMStructureService service = (EPMStructureService) ServiceFactory.getService(EPMStructureService.class);
        MethodContext context = new MethodContext("copyForward", null);
        try {
            // Check-out and check-in below run with this saved user as the session principal.
            SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("designer")));
            EPMDocument assembly = EPMDocument.newEPMDocument("ST-4", "Assembly", "st4.asm");
            PersistenceHelper.manager.save(assembly.getMaster());
            assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
            EPMDocumentMaster bolt = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("ST-5", "Bolt", "bolt5.prt"));
            PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(assembly, bolt, "bolt5.prt", 0));
            // An INTERNAL reference link to the same bolt lets both kinds of link be followed.
            PersistenceHelper.manager.save(EPMReferenceLink.newEPMReferenceLink(assembly, bolt, "bolt5.prt", 0, EPMReferenceType.INTERNAL));

            // The assembly is checked out with an empty note argument and the last flag false; the
            // working copy is then found from the original.
            WorkInProgressHelper.service.checkout(new WTArrayList(Arrays.asList(assembly)), null, "", false);
            EPMDocument working = (EPMDocument) WorkInProgressHelper.service.workingCopyOf(assembly);
            assertEquals(1, service.navigateUses(working, null).size());
            assertEquals(1, service.navigateReferences(working, null).size());
            // checkin returns the new iterations, and the first of them is taken.
            EPMDocument checkedIn = (EPMDocument) WorkInProgressHelper.service.checkin(new WTArrayList(Arrays.asList(working)), "").nextElement();
            assertEquals(1, service.navigateUses(checkedIn, null).size());
            assertEquals(1, service.navigateReferences(checkedIn, null).size());
            // The original iteration still has its own member link.
            assertEquals(1, service.navigateUses(assembly, null).size());
        } finally {
            context.unregister();
        }
    }
}

/*
 * Checks that a member link keeps one identifier per CAD application and gets it back from
 * storage. Both tests look up the EPMIDSpaceManager service first, run inside a method context
 * that the finally block unregisters, and build their links with newLink. sameRoles then makes a
 * second, unsaved link between the same two documents. That link can read ids only after it is
 * given the saved link's id group reference, so the values it returns must come from the stored
 * group.
 */
package wt.epm.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.method.MethodContext;
import wt.services.ServiceFactory;

/** Ids a member link gets in a CAD application's ID space are stored with it and loaded back. */
class EPMIDSpaceManagerTest {

    @Test
    void idsOfAMemberLinkAreStoredAndLoaded() throws Exception {
        // The returned service is not kept; only the lookup is wanted, before any link is saved.
        ServiceFactory.getService(EPMIDSpaceManager.class);
        MethodContext context = new MethodContext("idSpaces", null);
        try {
            EPMMemberLink link = newLink("IDS-1", "IDS-2", "ids");
            // Ids of two applications are added, one held as a Long and one as an Integer.
            link.addID("CATIA", Long.valueOf(42));
            link.addID("PROE", Integer.valueOf(7));
            link = (EPMMemberLink) PersistenceHelper.manager.save(link);
            assertNotNull(link.getIDGroupReference());
            // getIdentifier gives 7, the PROE id, which matches the authoring application newLink
            // puts on the assembly master.
            assertEquals(Integer.valueOf(7), link.getIdentifier());

            EPMMemberLink other = sameRoles(link);
            // The fresh link gets only the shared group reference, so 42 can only come from the
            // stored group.
            other.setIDGroupReference(link.getIDGroupReference());
            assertEquals(Long.valueOf(42), other.getID("CATIA"));
        } finally {
            context.unregister();
        }
    }

    @Test
    void readdingTheStoredIdDropsThePendingChange() throws Exception {
        ServiceFactory.getService(EPMIDSpaceManager.class);
        MethodContext context = new MethodContext("idSpacesUndo", null);
        try {
            EPMMemberLink link = newLink("IDS-3", "IDS-4", "ids4");
            link.addID("CATIA", Long.valueOf(42));
            link = (EPMMemberLink) PersistenceHelper.manager.save(link);

            EPMMemberLink other = sameRoles(link);
            other.setIDGroupReference(link.getIDGroupReference());
            // Setting CATIA to 43 and then back to the stored 42 must cancel the change, so the
            // link is not dirty.
            other.addID("CATIA", Long.valueOf(43));
            other.addID("CATIA", Long.valueOf(42));
            assertEquals(Long.valueOf(42), other.getID("CATIA"));
            assertFalse(other.isIdSpaceContainerDirty());
        } finally {
            context.unregister();
        }
    }

    /** A new member link from a stored assembly of the PROE application to a stored part master. */
    private static EPMMemberLink newLink(String assemblyNumber, String partNumber, String name) throws Exception {
        EPMDocument assembly = EPMDocument.newEPMDocument(assemblyNumber, "Assembly", name + ".asm");
        EPMDocumentMaster assemblyMaster = (EPMDocumentMaster) assembly.getMaster();
        // The assembly master is given PROE as its authoring application, and it is saved before
        // its document.
        assemblyMaster.setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
        PersistenceHelper.manager.save(assemblyMaster);
        assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
        EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                EPMDocumentMaster.newEPMDocumentMaster(partNumber, "Part", name + ".prt"));
        return EPMMemberLink.newEPMMemberLink(assembly, part, name + ".prt", 0);
    }

    /** A new member link between the same assembly and part as the given one. */
    private static EPMMemberLink sameRoles(EPMMemberLink link) throws Exception {
        // The child name is copied and the number is 0 again; the new link is left unsaved.
        return EPMMemberLink.newEPMMemberLink((EPMDocument) link.getRoleAObject(), (EPMDocumentMaster) link.getRoleBObject(),
                link.getAsStoredChildName(), 0);
    }
}

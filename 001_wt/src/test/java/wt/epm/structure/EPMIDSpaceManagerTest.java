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
        ServiceFactory.getService(EPMIDSpaceManager.class);
        MethodContext context = new MethodContext("idSpaces", null);
        try {
            EPMDocument assembly = EPMDocument.newEPMDocument("IDS-1", "Assembly", "ids.asm");
            EPMDocumentMaster assemblyMaster = (EPMDocumentMaster) assembly.getMaster();
            assemblyMaster.setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
            PersistenceHelper.manager.save(assemblyMaster);
            assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
            EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("IDS-2", "Part", "ids.prt"));

            EPMMemberLink link = EPMMemberLink.newEPMMemberLink(assembly, part, "ids.prt", 0);
            link.addID("CATIA", Long.valueOf(42));
            link.addID("PROE", Integer.valueOf(7));
            link = (EPMMemberLink) PersistenceHelper.manager.save(link);
            assertNotNull(link.getIDGroupReference());
            assertEquals(Integer.valueOf(7), link.getIdentifier());

            EPMMemberLink other = EPMMemberLink.newEPMMemberLink(assembly, part, "ids.prt", 0);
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
            EPMDocument assembly = EPMDocument.newEPMDocument("IDS-3", "Assembly", "ids3.asm");
            EPMDocumentMaster assemblyMaster = (EPMDocumentMaster) assembly.getMaster();
            assemblyMaster.setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
            PersistenceHelper.manager.save(assemblyMaster);
            assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
            EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("IDS-4", "Part", "ids4.prt"));
            EPMMemberLink link = EPMMemberLink.newEPMMemberLink(assembly, part, "ids4.prt", 0);
            link.addID("CATIA", Long.valueOf(42));
            link = (EPMMemberLink) PersistenceHelper.manager.save(link);

            EPMMemberLink other = EPMMemberLink.newEPMMemberLink(assembly, part, "ids4.prt", 0);
            other.setIDGroupReference(link.getIDGroupReference());
            other.addID("CATIA", Long.valueOf(43));
            other.addID("CATIA", Long.valueOf(42));
            assertEquals(Long.valueOf(42), other.getID("CATIA"));
            assertFalse(other.isIdSpaceContainerDirty());
        } finally {
            context.unregister();
        }
    }
}

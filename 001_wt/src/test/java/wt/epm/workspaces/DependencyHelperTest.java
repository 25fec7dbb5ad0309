/*
 * Builds an assembly that uses a part and a drawing that references the assembly. Only the
 * assembly and the part are put in a workspace. DependencyHelper is asked for the dependencies of
 * the assembly alone, and the answer must hold all three documents, so the drawing is found
 * although the workspace does not hold it.
 */
package wt.epm.workspaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMDocumentType;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.method.MethodContext;

/** The dependencies of an assembly are the member it uses and the drawing that references it. */
class DependencyHelperTest {

    /**
     * Saves a document whose number, name and lower-cased CAD name all come from one string, with
     * the given document type set on its master.
     */
    private static EPMDocument doc(String number, String type) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, number.toLowerCase());
        ((EPMDocumentMaster) doc.getMaster()).setDocType(EPMDocumentType.toEPMDocumentType(type));
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    @Test
    void membersAndDrawingsAreDependencies() throws Exception {
        MethodContext context = new MethodContext("dependencies", null);
        try {
            // The shared helper also makes the new user the session principal.
            EPMWorkspace ws = StandardEPMWorkspaceManagerTest.workspace("dependent", "dep");
            EPMDocument asm = doc("DH.ASM", "CADASSEMBLY"), bolt = doc("DH.PRT", "CADCOMPONENT"), drawing = doc("DH.DRW", "CADDRAWING");
            PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(asm, (EPMDocumentMaster) bolt.getMaster(), "dh.prt", 0));
            // The drawing, not the assembly, is the referencing side of this link.
            PersistenceHelper.manager.save(EPMReferenceLink.newEPMReferenceLink(drawing, (EPMDocumentMaster) asm.getMaster(), "dh.asm", 0, EPMReferenceType.INTERNAL));
            EPMWorkspaceHelper.manager.addToWorkspace(ws, new WTArrayList(Arrays.asList(asm, bolt)));

            assertEquals(new WTHashSet(Arrays.asList(asm, bolt, drawing)),
                    new DependencyHelper().getDependencies(new WTArrayList(Arrays.asList(asm)), ws, 2 | 0x100));
        } finally {
            context.unregister();
        }
    }
}

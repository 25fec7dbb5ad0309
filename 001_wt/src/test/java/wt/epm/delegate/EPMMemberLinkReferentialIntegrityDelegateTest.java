/*
 * Saves one document master and two assembly documents that each use it through a member link,
 * then tries to delete the master. The refusal must carry a one-line message, and the master must
 * still be stored. The master and both links are then deleted together in one call. Everything
 * runs inside a method context that is unregistered in finally.
 */
package wt.epm.delegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.method.MethodContext;
import wt.util.WTException;

/** A part used by two assemblies is reported once, when its deletion is refused. */
class EPMMemberLinkReferentialIntegrityDelegateTest {

    @Test
    void onePartUsedTwiceGivesOneMessage() throws Exception {
        MethodContext context = new MethodContext("integrity", null);
        try {
            EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("RI-P", "Bolt", "bolt.prt"));
            WTHashSet links = new WTHashSet();
            for (String number : new String[] { "RI-A1", "RI-A2" }) {
                EPMDocument assembly = EPMDocument.newEPMDocument(number, "Assembly", number + ".asm");
                PersistenceHelper.manager.save(assembly.getMaster());
                assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
                // The saved links are collected so they can be deleted at the end together with
                // the master.
                links.add(PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(assembly, part, "bolt.prt", 0)));
            }

            WTException refused = assertThrows(WTException.class, () -> PersistenceHelper.manager.delete(part));
            // Splitting the message on newlines counts its lines, and two assemblies using one
            // master must still give one line, not two.
            assertEquals(1, refused.getLocalizedMessage().split("\n").length);
            // An equal object from refresh shows that the refused delete left the master in place.
            assertEquals(part, PersistenceHelper.manager.refresh(part));
            links.add(part);
            // One delete call over links and master removes the master together with the links
            // that point at it.
            PersistenceHelper.manager.delete(links);
        } finally {
            context.unregister();
        }
    }
}

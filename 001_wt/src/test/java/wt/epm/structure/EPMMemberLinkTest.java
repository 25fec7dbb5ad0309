/*
 * Checks checkAttributes on a member link whose transform is the identity matrix. It throws
 * InvalidAttributeException while the link is not placed, passes once the link is placed, and
 * throws again after the quantity amount is raised to 2.0.
 */
package wt.epm.structure;

import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.vecmath.Matrix4d;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.InvalidAttributeException;
import wt.fc.PersistenceHelper;

/** A member may carry a transform only when it is placed and its quantity is exactly one. */
class EPMMemberLinkTest {

    @Test
    void transformNeedsAPlacedSingleMember() throws Exception {
        EPMDocument assembly = EPMDocument.newEPMDocument("ML-1", "Assembly", "ml.asm");
        PersistenceHelper.manager.save(assembly.getMaster());
        assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
        EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                EPMDocumentMaster.newEPMDocumentMaster("ML-2", "Part", "ml.prt"));
        EPMMemberLink link = EPMMemberLink.newEPMMemberLink(assembly, part, "ml.prt", 0);
        Matrix4d identity = new Matrix4d();
        // A new Matrix4d starts as all zeros, so the identity is set explicitly.
        identity.setIdentity();
        link.setTransform(new Transform(identity));

        assertThrows(InvalidAttributeException.class, link::checkAttributes);
        link.setPlaced(true);
        link.checkAttributes();
        // This is the same placed link; only the amount differs from the value that just passed.
        link.getQuantity().setAmount(2.0);
        assertThrows(InvalidAttributeException.class, link::checkAttributes);
    }
}

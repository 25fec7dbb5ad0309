/*
 * Builds an unsaved CAD document whose authoring application is CADENCE and sets a system property
 * that lists vetoed operations for that application. It then checks that the attribute constraint
 * made for the document refuses adding a value but accepts an update. WTProperties.reset follows
 * both the setting and the clearing of the property, and the finally block removes the property
 * again.
 */
package wt.epm.attributes;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.iba.constraint.IBAConstraintException;
import wt.util.WTProperties;

/** An attribute value of a CAD document is refused when its authoring application vetoes the operation. */
class EPMIBAVetoConstraintTest {

    @Test
    void applicationVetoesAddingAValue() throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("IBA-1", "Bracket", "bracket.prt");
        doc.getMaster().setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("CADENCE"));
        // The list names add.iba and delete but no update, which is why the update check below
        // expects true.
        System.setProperty("wt.epm.applicationVeto.CADENCE", "add.iba, delete");
        WTProperties.reset();
        try {
            EPMIBAVetoConstraint constraint = EPMIBAVetoConstraint.newEPMIBAVetoConstraint(doc);
            // Both arguments are null, so the expected IBAConstraintException has to come from the
            // veto rather than from any value.
            assertThrows(IBAConstraintException.class, () -> constraint.isAddValueValid(null, null));
            assertTrue(constraint.isUpdateValueValid(null, null));
        } finally {
            System.clearProperty("wt.epm.applicationVeto.CADENCE");
            WTProperties.reset();
        }
    }
}

/*
 * Checks, through a plain persistence delete, that a CAD document subtype keeps at least one
 * single-valued container constraint. The EPMDocument root type definition is found or created,
 * and a soft child type is created under it. Two constraints are saved on the child. Deleting the
 * first succeeds, while deleting the second is vetoed with a message naming the type and leaves it
 * persisted.
 */
package wt.epm;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ptc.core.meta.type.mgmt.server.impl.TypeContainerConstraint;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.service.WTTypeManagementDBService;

import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * Deleting the single-valued container constraints of a CAD document type: the document service's
 * pre-delete listener hands each to the handler, which lets all but the last one of the type go.
 */
class EPMTypeDefinitionEventsHandlerTest {

    @Test
    void lastSingleValuedConstraintOfEPMTypeCannotBeDeleted() throws Exception {
        WTTypeManagementDBService types = new WTTypeManagementDBService();
        // The root type may already exist from an earlier run, so it is only created when the
        // lookup returns null.
        WTTypeDefinition root = (WTTypeDefinition) types.refreshOriginalTypeDefinition(EPMDocument.class.getName());
        if (root == null) {
            root = WTTypeDefinition.newWTTypeDefinition(EPMDocument.class.getName(), "");
            types.createTypeDefinition(root);
        }
        // Two constraints are created on this child, not the root, so the rule is tested per type.
        WTTypeDefinition soft = WTTypeDefinition.newWTTypeDefinition("Test.Drawing", "");
        soft.setParent(root);
        types.createTypeDefinition(soft);
        TypeContainerConstraint first = constraint(soft);
        TypeContainerConstraint last = constraint(soft);

        // Another constraint of the type still remains, so this delete is allowed.
        PersistenceHelper.manager.delete(first);

        // The message names the soft type's name "Test.Drawing".
        WTException veto = assertThrows(WTException.class, () -> PersistenceHelper.manager.delete(last));
        assertTrue(veto.getMessage().contains("constraint of Test.Drawing cannot be deleted"), veto.getMessage());
        // The vetoed constraint is still stored.
        assertTrue(PersistenceHelper.isPersistent(last));
    }

    private static TypeContainerConstraint constraint(WTTypeDefinition type) throws Exception {
        // Every constraint here uses the same binding rule and single-valued constraint class
        // names.
        return (TypeContainerConstraint) PersistenceHelper.manager.save(TypeContainerConstraint.newTypeContainerConstraint(type,
                "com.ptc.core.meta.container.common.impl.ContainerConstraintBindingRule",
                "com.ptc.core.meta.container.common.impl.SingleValuedConstraint"));
    }
}

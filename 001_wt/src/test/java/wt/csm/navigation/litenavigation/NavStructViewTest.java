/*
 * Tracks the indirect query targets of a navigation structure by editing state. A target moves
 * from the new list to the changed list after setState(0) and update, and to the deleted list on
 * delete. Adding the same target twice is refused.
 */
package wt.csm.navigation.litenavigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.csm.navigation.CSMClassificationNavigationException;

/** A navigation structure keeps its indirect query targets with their editing states. */
class NavStructViewTest {

    /**
     * Smallest concrete subclass: its display string is its name and it is its own list view.
     */
    static class NavStruct extends AbstractNavStructView {
        public String getLocalizedDisplayString() {
            return getName();
        }

        public AbstractNavigationView toNavStructListView() {
            return this;
        }
    }

    @Test
    void targetsMoveThroughTheirStates() throws Exception {
        NavStruct struct = new NavStruct();
        IndirectQueryTargetDefaultView target = new IndirectQueryTargetDefaultView("wt.part.WTPart", "wt.part.WTPartUsageLink");
        struct.addIndirectQueryTarget(target);
        // The same instance is added a second time, and this is refused with an exception.
        assertThrows(CSMClassificationNavigationException.class, () -> struct.addIndirectQueryTarget(target));
        assertEquals(1, struct.getNewIndirectQueryTargets().length);

        IndirectQueryTargetDefaultView saved = struct.getIndirectQueryTargets()[0];
        // State 0 is set before update; after that the target counts as changed, while before it
        // was in the new list.
        saved.setState(0);
        struct.updateIndirectQueryTarget(saved);
        assertEquals(1, struct.getChangedIndirectQueryTargets().length);

        // Deleting removes the target from the live list and records it in the deleted list.
        struct.deleteIndirectQueryTarget(struct.getIndirectQueryTargets()[0]);
        assertEquals(0, struct.getIndirectQueryTargets().length);
        assertEquals(1, struct.getDeletedIndirectQueryTargets().length);
    }
}

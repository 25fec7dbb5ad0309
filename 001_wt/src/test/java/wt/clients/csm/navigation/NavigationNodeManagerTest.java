/*
 * Drives the classification client's navigation node manager against structures built through
 * NavigationHelper.service. The first test stores a classification structure with two top nodes
 * and one child, opens the manager on it, and checks the tree contents, two toolbar buttons, and
 * that the edit form keeps the name read-only. The second test uses a structure from
 * ManagerFrames. It creates a node and a child through the creator form, renames the root through
 * the editor, and checks a node copied under its own child. Each test runs in a separate thread
 * with a 30 second limit.
 */
package wt.clients.csm.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import wt.clients.csm.widgets.ControlManagerPanel;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.ClassificationNavStructDefaultView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.csm.navigation.service.NavigationHelper;

/** The manager's tree lists the stored nodes of a classification structure, which it shows but does not change. */
class NavigationNodeManagerTest {

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void listsTheStructuresNodes() throws Exception {
        // The structure is stored from a default view and turned into a list view, which both the
        // node calls and the panel take.
        NavStructListView structure = (NavStructListView)NavigationHelper.service.createNavigationStructure(
                new ClassificationNavStructDefaultView(0, null, "Fasteners", null)).toNavStructListView();
        // Bolts is kept so that Hex bolts can be created under it by its object ID; the null
        // parent puts Bolts and Nuts at the top level.
        AbstractNodeNodeView bolts = NavigationHelper.service.createNavigationNode(structure, new ClassificationNodeNodeView(0, null, "Bolts", null));
        NavigationHelper.service.createNavigationNode(structure, new ClassificationNodeNodeView(0, null, "Hex bolts", bolts.getObjectID()));
        NavigationHelper.service.createNavigationNode(structure, new ClassificationNodeNodeView(0, null, "Nuts", null));

        NavigationNodeManager manager = new NavigationNodeManager(new ControlManagerPanel(structure, "SI", "Imperial"));
        // The expected top level is Bolts then Nuts, and Hex bolts appears only as the first child
        // of Bolts.
        AbstractNodeNodeView[] top = manager.nnSelector.getNodeChildren();
        assertEquals("Bolts", top[0].getName());
        assertEquals("Nuts", top[1].getName());
        assertEquals("Hex bolts", manager.nnSelector.getNodeChildren(top[0])[0].getName());

        // checkIfCS is true for this classification structure, and with it btt0 is disabled while
        // btt2 stays enabled.
        assertTrue(manager.checkIfCS());
        assertFalse(manager.toolBarPanel.isEnabled("btt0"));
        assertTrue(manager.toolBarPanel.isEnabled("btt2"));

        manager.nnSelector.setSelectedValue(top[1]);
        // For this structure the edit form opens with the name field not editable.
        manager.editAction();
        assertFalse(manager.nnEditor.name.isEditable());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void createsAndRenamesIndependentNodes() throws Exception {
        NavStructListView structure = ManagerFrames.createStructure("Fixtures");
        NavigationNodeManager manager = new NavigationNodeManager(new ControlManagerPanel(structure, "SI"));
        manager.createMethod();
        manager.nnCreator.name.setText("Clamps");
        manager.nnCreator.getOKButton().doClick();
        // After each OK the new node is left selected, so this second create puts Bench clamps
        // under Clamps, as the checks below show.
        manager.createMethod();
        manager.nnCreator.name.setText("Bench clamps");
        manager.nnCreator.getOKButton().doClick();

        AbstractNodeNodeView clamps = NavigationHelper.service.getNavigationStructureRootNodes(structure)[0];
        assertEquals("Bench clamps", NavigationHelper.service.getNavigationNodeChildren(clamps)[0].getName());
        assertEquals("Bench clamps", manager.nnSelector.getCurrentSelectedNode().toString());

        manager.nnSelector.setSelectedValue(clamps);
        manager.editAction();
        manager.nnEditor.name.setText("Vices");
        // Setting the editor read-only is what commits the typed name; afterwards both the stored
        // root node and the selected tree entry read Vices.
        manager.nnEditor.setEditable(false);
        assertEquals("Vices", NavigationHelper.service.getNavigationStructureRootNodes(structure)[0].getName());
        assertEquals("Vices", manager.nnSelector.getCurrentSelectedNode().toString());

        // a node copied under its own child is copied as it was, once
        AbstractNodeNodeView bench = NavigationHelper.service.getNavigationNodeChildren(clamps)[0];
        NavigationHelper.service.copyNavigationNode((IndependentNodeNodeView) clamps, (IndependentNodeNodeView) bench);
        AbstractNodeNodeView copied = NavigationHelper.service.getNavigationNodeChildren(bench)[0];
        assertEquals("Vices", copied.getName());
        // The copy under Bench clamps keeps the name Vices, and the Bench clamps copied inside it
        // has no children, so the copy does not repeat into itself.
        assertEquals(0, NavigationHelper.service.getNavigationNodeChildren(NavigationHelper.service.getNavigationNodeChildren(copied)[0]).length);
    }
}

package wt.clients.iba.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import wt.clients.widgets.JIBATree;
import wt.iba.definition.litedefinition.AttributeOrgDefaultView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.service.IBADefinitionHelper;

/** The manager's tree lists the stored organizers and definitions, and cut and paste moves a definition. */
class AttributeDefinitionManagerTest {

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void cutAndPasteMovesTheDefinition() throws Exception {
        AttributeOrgDefaultView coating = IBADefinitionHelper.service.createAttributeOrganizer(new AttributeOrgDefaultView("Coating", null, null));
        IBADefinitionHelper.service.createAttributeOrganizer(new AttributeOrgDefaultView("Surface", null, null));
        IBADefinitionHelper.service.createAttributeDefinition(new StringDefView("CoatColor", "Coat color", null, coating));

        AttributeDefinitionManager manager = new AttributeDefinitionManager();
        JIBATree tree = manager.attrDefSelector.getTree();
        DefaultMutableTreeNode coatingNode = child(tree.getRoot(), "Coating");
        tree.expandPath(new TreePath(coatingNode.getPath()));
        DefaultMutableTreeNode colorNode = child(coatingNode, "Coating/CoatColor");

        tree.setSelectionPath(new TreePath(colorNode.getPath()));
        assertFalse(manager.toolBarPanel.isEnabled("tt00"));
        assertTrue(manager.toolBarPanel.isEnabled("btt1"));
        manager.attrDefSelector.cut();
        tree.setSelectionPath(new TreePath(child(tree.getRoot(), "Surface").getPath()));
        manager.attrDefSelector.paste();

        assertEquals("Surface/CoatColor", IBADefinitionHelper.service.getAttributeDefDefaultViewByPath("CoatColor").getHierarchyID());
        assertEquals("Surface/CoatColor", tree.getSelectedNode().toString());
        assertEquals(0, coatingNode.getChildCount());
    }

    private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (name.equals(parent.getChildAt(i).toString())) {
                return (DefaultMutableTreeNode)parent.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not under " + parent);
    }
}

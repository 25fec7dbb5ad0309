/*
 * Drives the attribute definition manager on organizers and definitions created through
 * IBADefinitionHelper.service, using the manager's tree and toolbar. One test cuts a string
 * definition from the Coating organizer and pastes it onto Surface, then checks the stored
 * hierarchy ID, the selection and the emptied Coating node. The other test creates an organizer
 * and an integer definition through the creator form, then renames the organizer through the
 * editor and checks that the definition's hierarchy ID follows. Tree nodes are found by their
 * displayed text with child, which fails the test when nothing matches. Each test has a 30 second
 * limit in a separate thread.
 */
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
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.service.IBADefinitionHelper;

/** The manager's tree lists the stored organizers and definitions, and cut and paste moves a definition. */
class AttributeDefinitionManagerTest {

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void cutAndPasteMovesTheDefinition() throws Exception {
        AttributeOrgDefaultView coating = IBADefinitionHelper.service.createAttributeOrganizer(new AttributeOrgDefaultView("Coating", null, null));
        IBADefinitionHelper.service.createAttributeOrganizer(new AttributeOrgDefaultView("Surface", null, null));
        // Passing the Coating view as organizer places the definition so its hierarchy ID is
        // Coating/CoatColor.
        IBADefinitionHelper.service.createAttributeDefinition(new StringDefView("CoatColor", "Coat color", null, coating));

        AttributeDefinitionManager manager = new AttributeDefinitionManager();
        JIBATree tree = manager.attrDefSelector.getTree();
        DefaultMutableTreeNode coatingNode = child(tree.getRoot(), "Coating");
        tree.expandPath(new TreePath(coatingNode.getPath()));
        // Child nodes show their full hierarchy path, so the definition is looked up as
        // Coating/CoatColor rather than CoatColor.
        DefaultMutableTreeNode colorNode = child(coatingNode, "Coating/CoatColor");

        tree.setSelectionPath(new TreePath(colorNode.getPath()));
        // With a definition selected, tt00 is disabled and btt1 enabled.
        assertFalse(manager.toolBarPanel.isEnabled("tt00"));
        assertTrue(manager.toolBarPanel.isEnabled("btt1"));
        // Cut takes the selected definition; paste puts it under whatever node is selected at that
        // moment, here Surface.
        manager.attrDefSelector.cut();
        tree.setSelectionPath(new TreePath(child(tree.getRoot(), "Surface").getPath()));
        manager.attrDefSelector.paste();

        // The definition is still found by its name CoatColor; only its hierarchy ID changes, and
        // Coating is left with no children.
        assertEquals("Surface/CoatColor", IBADefinitionHelper.service.getAttributeDefDefaultViewByPath("CoatColor").getHierarchyID());
        assertEquals("Surface/CoatColor", tree.getSelectedNode().toString());
        assertEquals(0, coatingNode.getChildCount());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void createsAndRenamesThroughTheManager() throws Exception {
        AttributeDefinitionManager manager = new AttributeDefinitionManager();
        JIBATree tree = manager.attrDefSelector.getTree();
        manager.createOrganizerMethod();
        manager.attrCreator.name.setText("Finish");
        manager.attrCreator.getOKButton().doClick();
        // The organizer created first stays selected, so the definition created next lands under
        // Finish, giving Finish/Gloss.
        manager.createAttrDefinitionMethod();
        // Index 1 of the type list gives an IntegerDefView, as the assert below checks.
        manager.attrCreator.type.setSelectedIndex(1);
        manager.attrCreator.name.setText("Gloss");
        manager.attrCreator.getOKButton().doClick();

        assertTrue(IBADefinitionHelper.service.getAttributeDefDefaultViewByPath("Gloss") instanceof IntegerDefView);
        assertEquals("Finish/Gloss", tree.getSelectedNode().toString());

        tree.setSelectionPath(new TreePath(child(tree.getRoot(), "Finish").getPath()));
        manager.editAction();
        manager.attrDefEditor.name.setText("Coat");
        // Making the editor read-only commits the rename, so the definition moves from
        // Finish/Gloss to Coat/Gloss both in the service and in the tree.
        manager.attrDefEditor.setEditable(false);
        assertEquals("Coat/Gloss", IBADefinitionHelper.service.getAttributeDefDefaultViewByPath("Gloss").getHierarchyID());
        assertEquals("Coat/Gloss", child(child(tree.getRoot(), "Coat"), "Coat/Gloss").toString());
    }

    /**
     * Searches only the direct children, comparing each child's toString with name; the first
     * match wins, so a duplicate label resolves to the lower index.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (name.equals(parent.getChildAt(i).toString())) {
                return (DefaultMutableTreeNode)parent.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not under " + parent);
    }
}

package wt.clients.iba.definition;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the attribute tree: organizers as folders, definitions as leaves, each
 * with the tool tip of its AttributeDefinitionTreeNode.
 */
@SuppressWarnings("serial")
class AttributeDefinitionSelectorRenderer extends DefaultTreeCellRenderer {

    /**
     * @param resource the selector's bundle (null if it could not be loaded); the nodes carry their own texts
     */
    AttributeDefinitionSelectorRenderer(ResourceBundle resource) {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof AttributeDefinitionTreeNode) {
            setToolTipText(((AttributeDefinitionTreeNode)value).getNodeToolTipText());
        }
        return this;
    }
}

package wt.clients.csm.navigation;

import java.util.ResourceBundle;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the navigation node tree by their names.
 */
@SuppressWarnings("serial")
class NavigationNodeSelectorRenderer extends DefaultTreeCellRenderer {

    /**
     * @param resource the selector's bundle (null if it could not be loaded); the nodes carry their own names
     */
    NavigationNodeSelectorRenderer(ResourceBundle resource) {
    }
}

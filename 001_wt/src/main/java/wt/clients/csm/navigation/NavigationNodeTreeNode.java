package wt.clients.csm.navigation;

import wt.clients.widgets.DefaultLiteTreeNode;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.lite.AbstractLiteObject;

/**
 * A tree node of the navigation node tree: the structure's name at the root, a node view below.
 */
@SuppressWarnings("serial")
public class NavigationNodeTreeNode extends DefaultLiteTreeNode {

    /**
     * @param name the structure's name, shown at the root
     */
    public NavigationNodeTreeNode(Object name) {
        super(name);
    }

    /**
     * @param obj the node view
     * @param placeholder true to add an empty child, the expand handle of a node whose children are not loaded yet
     */
    public NavigationNodeTreeNode(AbstractLiteObject obj, boolean placeholder) {
        super(obj);
        if (placeholder) {
            add(new DefaultLiteTreeNode());
        }
    }

    public String toString() {
        if (nameHasChanged) {
            Object obj = getUserObject();
            name = obj instanceof AbstractNodeNodeView ? ((AbstractNodeNodeView)obj).getName() : String.valueOf(obj);
            nameHasChanged = false;
        }
        return name;
    }
}

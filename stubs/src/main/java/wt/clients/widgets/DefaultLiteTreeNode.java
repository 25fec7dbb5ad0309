// Stand-in for the platform's tree node of a selector tree holding a lite object (or a text); subclasses build and cache its name and tool tip.
package wt.clients.widgets;

import javax.swing.tree.DefaultMutableTreeNode;

import wt.lite.AbstractLiteObject;

public class DefaultLiteTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected boolean nameHasChanged = true;
    protected String tooltip;
    protected boolean tooltipHasChanged = true;

    public DefaultLiteTreeNode() {
    }

    public DefaultLiteTreeNode(Object userObject) {
        super(userObject);
    }

    /** A new user object makes the name and tool tip be built again. */
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        nameHasChanged = true;
        tooltipHasChanged = true;
    }

    private boolean explored;
    private boolean expanded;

    /** Whether the node's children were loaded (its placeholder children replaced). */
    public boolean isExplored() {
        return explored;
    }

    public void setExplored(boolean explored) {
        this.explored = explored;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Whether the node holds placeholder children (nodes of no object) standing for children not loaded yet. */
    public boolean hasDummyChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((DefaultMutableTreeNode) getChildAt(i)).getUserObject() == null) {
                return true;
            }
        }
        return false;
    }

    /** The lite object of the node, or null for a text node. */
    public AbstractLiteObject getLiteNodeObject() {
        return getUserObject() instanceof AbstractLiteObject ? (AbstractLiteObject) getUserObject() : null;
    }
}

// Stand-in for the platform's tree of lite objects used by the attribute and navigation selectors.
package wt.clients.widgets;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import wt.lite.AbstractLiteObject;

public class JIBATree extends JTree {

    private static final long serialVersionUID = 1L;

    public JIBATree(DefaultMutableTreeNode root) {
        super(new DefaultTreeModel(root));
        setShowsRootHandles(true);
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) getModel().getRoot();
    }

    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) getModel();
    }

    public DefaultLiteTreeNode getSelectedNode() {
        TreePath path = getSelectionPath();
        return path == null ? null : (DefaultLiteTreeNode) path.getLastPathComponent();
    }

    public Object getSelectedObject() {
        DefaultLiteTreeNode node = getSelectedNode();
        return node == null ? null : node.getUserObject();
    }

    public Vector getSelectedObjects() {
        Vector objects = new Vector();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                objects.addElement(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
            }
        }
        return objects;
    }

    /** The node itself, or the node holding the object (the same saved object for a lite object), or null. */
    public DefaultMutableTreeNode findNode(Object object) {
        if (object instanceof DefaultMutableTreeNode) {
            return (DefaultMutableTreeNode) object;
        }
        Enumeration<TreeNode> nodes = getRoot().depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object value = node.getUserObject();
            if (value != null && (value.equals(object) || value instanceof AbstractLiteObject
                    && ((AbstractLiteObject) value).isPersistedObjectEqual((AbstractLiteObject) (object instanceof AbstractLiteObject ? object : null)))) {
                return node;
            }
        }
        return null;
    }

    /** Adds the child last; a parent that had no children, which the tree may hold expanded though it shows none, is expanded anew. */
    public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        boolean first = parent.getChildCount() == 0;
        getTreeModel().insertNodeInto(child, parent, parent.getChildCount());
        if (first) {
            TreePath path = new TreePath(parent.getPath());
            collapsePath(path);
            expandPath(path);
        }
    }

    public void removeNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        if (child.getParent() == parent) {
            getTreeModel().removeNodeFromParent(child);
        }
    }

    public void selectAndExpandNode(Object object) {
        DefaultMutableTreeNode node = findNode(object);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            expandPath(path);
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }
}

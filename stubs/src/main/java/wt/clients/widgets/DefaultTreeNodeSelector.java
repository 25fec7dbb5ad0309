// Stand-in for the platform's selector bean over a lazily loaded tree of lite objects, with cut, copy and paste of a node.
package wt.clients.widgets;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import wt.lite.AbstractLiteObject;
import wt.util.WTContext;

public abstract class DefaultTreeNodeSelector extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;

    protected ResourceBundle resource;
    protected String baseSelectorTitle;
    protected JIBATree tree;
    protected boolean canceled;
    /** The node held by the last cut or copy. */
    protected DefaultLiteTreeNode cache;
    /** Whether the held node was cut (moved on paste) rather than copied. */
    protected boolean cut;

    private boolean multiSelect;
    private final List<SelectorListener> listeners = new ArrayList<>();
    private final StatusBar statusBar = new StatusBar();

    public DefaultTreeNodeSelector() {
        super(new BorderLayout());
        add(statusBar, BorderLayout.SOUTH);
    }

    protected void initResource() {
        try {
            resource = ResourceBundle.getBundle("wt.clients.widgets.BaseRB", getContext().getLocale());
        } catch (java.util.MissingResourceException e) {
            resource = null;
        }
    }

    public WTContext getContext() {
        return WTContext.getContext(this);
    }

    protected abstract DefaultTreeCellRenderer createTreeCellRenderer();

    protected abstract DefaultLiteTreeNode createTreeNode(AbstractLiteObject obj, boolean placeholder);

    protected abstract DefaultLiteTreeNode createRootNode();

    protected abstract AbstractLiteObject[] getRootNodes();

    protected abstract AbstractLiteObject[] getThisNodeChildren(DefaultLiteTreeNode node);

    protected abstract void populateSelectedValue(Object newValue);

    protected abstract boolean checkObjectIsRoot(AbstractLiteObject obj);

    protected abstract boolean checkObjectIsParentOf(AbstractLiteObject parent, AbstractLiteObject child);

    /** By default a selection reports the selected node's object (null for the root's text). */
    protected TreeSelectionListener createTreeSelectionListener() {
        return e -> {
            Object value = tree.getSelectedObject();
            fireSelectionChangedEvent(new SelectorEvent(tree, value instanceof String ? null : value));
        };
    }

    /** Builds the tree: the root node and a node for each root object; children load when a node is expanded. */
    protected void populateRoots() {
        DefaultLiteTreeNode root = createRootNode();
        tree = new JIBATree(root);
        tree.setCellRenderer(createTreeCellRenderer());
        tree.getSelectionModel().setSelectionMode(multiSelect ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                : TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(createTreeSelectionListener());
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof DefaultLiteTreeNode) {
                    getNodeChildren((DefaultLiteTreeNode) node, 0);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        AbstractLiteObject[] roots = getRootNodes();
        if (roots != null) {
            for (AbstractLiteObject obj : roots) {
                root.add(createTreeNode(obj, true));
            }
        }
        root.setExplored(true);
        tree.getTreeModel().reload();
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /** Loads the node's children once, replacing its placeholder children. */
    protected void getNodeChildren(DefaultLiteTreeNode node, int depth) {
        if (node == null || node.isExplored()) {
            return;
        }
        node.removeAllChildren();
        AbstractLiteObject[] children = getThisNodeChildren(node);
        if (children != null) {
            for (AbstractLiteObject obj : children) {
                node.add(createTreeNode(obj, true));
            }
        }
        node.setExplored(true);
        tree.getTreeModel().nodeStructureChanged(node);
    }

    /** The object of the (first) selected node: a lite object, or the root's text; null for none. */
    public Object getFirstSelected() {
        return tree.getSelectedObject();
    }

    /** Whether both stand for the same saved object. */
    protected boolean isEquivalent(AbstractLiteObject one, AbstractLiteObject other) {
        return IBAUtility.isEquivalent(one, other);
    }

    /** Selects the node of the value (a node or the object of one). */
    public void setSelectedValue(Object value) {
        tree.selectAndExpandNode(value);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (tree != null) {
            tree.getSelectionModel().setSelectionMode(multiSelect ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                    : TreeSelectionModel.SINGLE_TREE_SELECTION);
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public JIBATree getTree() {
        return tree;
    }

    public void addSelectorListener(SelectorListener listener) {
        listeners.add(listener);
    }

    protected void fireSelectionChangedEvent(SelectorEvent event) {
        populateSelectedValue(event.getValue());
        for (SelectorListener listener : new ArrayList<>(listeners)) {
            listener.selectionChanged(event);
        }
    }

    /** Whether the selector is shown in a modal dialog. */
    public boolean isModalDialog() {
        Window window = SwingUtilities.getWindowAncestor(this);
        return window instanceof Dialog && ((Dialog) window).isModal();
    }

    /** Removes the node of the object from the tree. */
    public void removeValue(Object value) {
        DefaultMutableTreeNode node = tree.findNode(value);
        if (node != null && node.getParent() != null) {
            tree.getTreeModel().removeNodeFromParent(node);
        }
    }

    /** Adds a node for the new object under its parent's node (the root for a root object) and selects it. */
    public void addValue(Object value) {
        AbstractLiteObject obj = (AbstractLiteObject) value;
        DefaultLiteTreeNode parent = checkObjectIsRoot(obj) ? (DefaultLiteTreeNode) tree.getRoot() : null;
        for (Enumeration<TreeNode> nodes = tree.getRoot().depthFirstEnumeration(); parent == null && nodes.hasMoreElements();) {
            DefaultLiteTreeNode node = (DefaultLiteTreeNode) nodes.nextElement();
            if (node.getLiteNodeObject() != null && checkObjectIsParentOf(node.getLiteNodeObject(), obj)) {
                parent = node;
            }
        }
        if (parent == null) {
            return;
        }
        if (parent.isExplored()) {
            tree.addNode(parent, createTreeNode(obj, true));
        } else {
            getNodeChildren(parent, 0);
        }
        setSelectedValue(value);
    }

    /** Shows the object, a saved state of one in the tree, in its node; the names of the node and those below are built anew. */
    public void updateValue(Object value) {
        DefaultMutableTreeNode node = tree.findNode(value);
        if (node == null) {
            return;
        }
        node.setUserObject(value);
        for (Enumeration<TreeNode> below = node.depthFirstEnumeration(); below.hasMoreElements();) {
            DefaultMutableTreeNode shown = (DefaultMutableTreeNode) below.nextElement();
            shown.setUserObject(shown.getUserObject());
            tree.getTreeModel().nodeChanged(shown);
        }
    }

    public void cut() {
        cache = tree.getSelectedNode();
        cut = true;
        if (cache != null) {
            statusBar.push("Cut: " + cache);
        }
    }

    public void copy() {
        cache = tree.getSelectedNode();
        cut = false;
        if (cache != null) {
            statusBar.push("Copied: " + cache);
        }
    }

    public void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    protected void clearAllStatusMessages() {
        statusBar.clear();
    }

    protected void pushPasteMessage(String name) {
        statusBar.push("Pasted: " + name);
    }
}

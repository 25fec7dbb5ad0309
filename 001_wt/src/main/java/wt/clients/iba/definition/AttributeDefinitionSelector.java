package wt.clients.iba.definition;

import java.rmi.RemoteException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import wt.clients.widgets.DefaultLiteTreeNode;
import wt.clients.widgets.DefaultTreeNodeSelector;
import wt.clients.widgets.DialogFactory;
import wt.clients.widgets.IBAUtility;
import wt.clients.widgets.JIBATree;
import wt.clients.widgets.MessageManager;
import wt.clients.widgets.SelectorEvent;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.definition.service.IBADefinitionService;
import wt.lite.AbstractLiteObject;
import wt.lite.WSFDebug;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.resource.NestableListResourceBundle;

/**
 * This GUI input bean is a tree that displays IBA attribute organizers and IBA attribute definitions.
 * The tree can be restricted to display only one domain, based upon the domain name that
 * is passed to the selector during instantiation.
 *
 */
@SuppressWarnings("serial")
public class AttributeDefinitionSelector
        extends DefaultTreeNodeSelector {

    /**
     * integer constant for selector filtering: Boolean definitions
     */
    public static final int BOOLEAN_DEFINITION_ONLY = 0;

    /**
     * integer constant for selector filtering: Float definitions
     */
    public static final int FLOAT_DEFINITION_ONLY = 1;

    /**
     * integer constant for selector filtering: Integer definitions
     */
    public static final int INTEGER_DEFINITION_ONLY = 2;

    /**
     * integer constant for selector filtering: Ratio definitions
     */
    public static final int RATIO_DEFINITION_ONLY = 3;

    /**
     * integer constant for selector filtering: Reference definitions
     */
    public static final int REFERENCE_DEFINITION_ONLY = 4;

    /**
     * integer constant for selector filtering: String definitions
     */
    public static final int STRING_DEFINITION_ONLY = 5;

    /**
     * integer constant for selector filtering: Timestamp definitions
     */
    public static final int TIMESTAMP_DEFINITION_ONLY = 6;

    /**
     * integer constant for selector filtering: Unit definitions
     */
    public static final int UNIT_DEFINITION_ONLY = 7;

    /**
     * integer constant for selector filtering: URL definitions
     */
    public static final int URL_DEFINITION_ONLY = 8;

    private static final boolean debug = WSFDebug.CLIENTS_IBA_DEFINITION;

    private boolean orgSelectable = false;

    private IBADefinitionService serviceObject = null;

    private static String ATTRIBUTEDEFINITION_RESOURCE = "wt.clients.iba.definition.DefinitionRB";

    private static ResourceBundle adResource = null;

    private int filterType = -1;

    private String domainName = null;

    /**
     * Constructor:  create a new AttributeDefinitionSelector bean using the proper default settings for a Tree GUI widget.
     * @param domainName          the String name of the domain
     */
    public AttributeDefinitionSelector(String domainName) {
        super();
        initResource();

        // The domain must be set before populateRoots, because getRootNodes passes it to the
        // server.
        this.domainName = domainName;
        serviceObject = IBADefinitionHelper.service;

        populateRoots();
    }

    /**
     * Constructor:  create a new AttributeDefinitionSelector bean using the proper default settings for a Tree GUI widget.
     */
    public AttributeDefinitionSelector() {
        super();
        initResource();

        serviceObject = IBADefinitionHelper.service;
        populateRoots();
    }

    /**
     * Constructor:  create a new AttributeDefinitionSelector bean using the proper default settings for a Tree GUI widget.
     * This selector will support filtering if the filter is set.
     * @param filter              the filter (type of attributes displayed)
     */
    public AttributeDefinitionSelector(int filter) {
        this();
        setFilterType(filter);
    }

    /**
     * Loads the shared static resource bundle 'adResource' once and sets the selector title.
     */
    protected void initResource() {
        try {
            // The superclass resources are initialised and chained as the parent of adResource
            // only on this first load; later instances skip both.
            if (adResource == null) {
                super.initResource();
                adResource = ResourceBundle.getBundle(ATTRIBUTEDEFINITION_RESOURCE, getContext().getLocale());
                if (resource != null) {
                    ((NestableListResourceBundle)adResource).setParentResource(resource);
                }
            }
            // The title is set on every construction, but the bundle is loaded only once and
            // shared by all instances, so its locale is whatever context the first selector had.
            baseSelectorTitle = adResource.getString("ti02");
        }
        catch (MissingResourceException e) {
            DialogFactory.showErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        }
    }

    /**
     * Control the type of definitions displayed.  With a negative value the selector displays all definitions,
     * otherwise only the specific type of definition, i.e. BooleanDefinition.
     * @param filterType the index the definition type.
     * @see #INTEGER_DEFINITION_ONLY
     * @see #STRING_DEFINITION_ONLY
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns the filter type (value sent to setFilterType).
     * @return int the index for the definition type.
     * @see #INTEGER_DEFINITION_ONLY
     * @see #STRING_DEFINITION_ONLY
     */
    public int getFilterType() {
        return filterType;
    }

    /**
     * Causes the selector to allow attribute organizers to be selected.
     * @param b          true if organizers are selectable
     */
    public synchronized void setOrgSelectable(boolean b) {
        orgSelectable = b;
    }

    /**
     * Check if the organizers are selectable.
     * @return true if organizers are selectable, false otherwise
     */
    public synchronized boolean isOrgSelectable() {
        return orgSelectable;
    }

    /**
     * Display an error dialog containing an exception message from the server.
     * @param key the key for the localized string
     * @param args the array of objects to be substituted for the tokens in the localized string
     */
    private void displayExceptionMessage(String key, Object[] args) {
        String msg = MessageManager.getLocalizedMessage(adResource, key, args);
        DialogFactory.showErrorDialog(IBAUtility.getParentFrame(this), MessageManager.chop(msg));
    }

    /**
     * Creates the node renderer for the attribute tree.
     */
    protected DefaultTreeCellRenderer createTreeCellRenderer() {
        return new AttributeDefinitionSelectorRenderer(adResource);
    }

    /**
     * Creates the tree selection listener for the attribute tree.
     */
    protected TreeSelectionListener createTreeSelectionListener() {
        // The listener is passed itself as the listener to detach. When it reverts a selection, it
        // removes itself first so the reverting setSelectionPath does not call valueChanged again.
        AttributeDefinitionTreeSelectionListener attsl = new AttributeDefinitionTreeSelectionListener(tree);
        attsl.addTreeSelectionListener(attsl);
        return attsl;
    }

    /**
     * Creates the default tree node for the attribute tree.
     */
    protected DefaultLiteTreeNode createTreeNode(AbstractLiteObject obj,
            boolean isMI) {
        return new AttributeDefinitionTreeNode(obj, isMI);
    }

    /**
     * Create the root node for the tree.
     * @return the default root node to be used in this tree.
     */
    protected DefaultLiteTreeNode createRootNode() {
        AttributeDefinitionTreeNode root = null;
        String name = null;
        try {
            name = adResource.getString("ar00");
        }
        catch (MissingResourceException e) {
            // This literal is used when the bundle lacks "ar00", so the tree always has a root
            // label.
            name = "Attribute Root";
        }
        root = new AttributeDefinitionTreeNode(name);
        return root;
    }

    /**
     * Return an array of elements representing the root attribute organizers for this domain.
     * The attribute tree always starts at these organizers.
     * @return array of attribute definizers or null.
     */
    protected AbstractLiteObject[] getRootNodes() {
        setBusy(true);
        AbstractLiteObject[] roots = null;
        try {
            // A null domainName is passed through as is. On either failure an error dialog is
            // shown and null is returned.
            roots = serviceObject.getAttributeOrganizerRoots(domainName);
        }
        catch (RemoteException e) {
            displayExceptionMessage("ex08", new Object[] {
                    e.getLocalizedMessage()
            });
        }
        catch (WTException e) {
            displayExceptionMessage("ex08", new Object[] {
                    e.getLocalizedMessage()
            });
        }
        finally {
            setBusy(false);
        }
        return roots;
    }

    /**
     * Given a node, get an array of its children.
     * @param node the current node
     */
    protected AbstractLiteObject[] getThisNodeChildren(DefaultLiteTreeNode node) {
        setBusy(true);
        AbstractLiteObject obj = node.getLiteNodeObject();

        AbstractAttributeDefinizerNodeView[] children = null;

        if (obj instanceof AbstractAttributeDefinizerNodeView) {
            AbstractAttributeDefinizerNodeView attObj = (AbstractAttributeDefinizerNodeView)obj;
            try {
                children = serviceObject.getAttributeChildren(domainName,attObj);
            }
            catch (RemoteException e) {
                displayExceptionMessage("ex08", new Object[] {
                        attObj.getName(), e.getLocalizedMessage()
                });
            }
            catch (WTException e) {
                displayExceptionMessage("ex08", new Object[] {
                        attObj.getName(), e.getLocalizedMessage()
                });
            }
            finally {
                setBusy(false);
            }
            // Filtering applies only to children fetched after setFilterType. Roots from
            // getRootNodes are never filtered, so the filter constructor can set the filter after
            // this() has populated the roots.
            if (filterType > -1 && children != null) {
                return filterDefinition(children);
            }
            else {
                return children;
            }
        }
        else {
            setBusy(false);
            return new AbstractLiteObject[] {};
        }
    }

    /**
     * Given an array of attributes, remove those that don't match the desired definition type.
     * @param definitions the array of attributes to choose from
     * @return the filtered array of attributes
     */
    private AbstractAttributeDefinizerNodeView[] filterDefinition(AbstractAttributeDefinizerNodeView[] definitions) {
        Vector result = new Vector();

        // Organizers are always kept so the tree can still reach matching definitions below them.
        // Elements that are neither organizer nor definition are dropped.
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i] instanceof AttributeOrgNodeView) {
                result.addElement(definitions[i]);
            }
            else if (definitions[i] instanceof AttributeDefNodeView) {
                AttributeDefNodeView anView = (AttributeDefNodeView)definitions[i];
                String thisDefName = anView.getAttributeDefinitionClassName();

                // Matching compares exact class names. For example, with STRING_DEFINITION_ONLY
                // (5), only "wt.iba.definition.StringDefinition" is kept and its subclasses are
                // not.
                switch (filterType) {
                    case BOOLEAN_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.BooleanDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case FLOAT_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.FloatDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case INTEGER_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.IntegerDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case RATIO_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.RatioDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case REFERENCE_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.ReferenceDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case STRING_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.StringDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case TIMESTAMP_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.TimestampDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case UNIT_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.UnitDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    case URL_DEFINITION_ONLY:
                        if (thisDefName.equals("wt.iba.definition.URLDefinition")) {
                            result.addElement(definitions[i]);
                        }
                        break;
                    // A filterType not in 0..8 keeps every definition. Negative values never reach
                    // here because the caller skips filtering.
                    default:
                        result.addElement(definitions[i]);
                }
            }
        }

        AbstractAttributeDefinizerNodeView[] attDefObjects = new AbstractAttributeDefinizerNodeView[result.size()];
        result.copyInto(attDefObjects);

        return attDefObjects;
    }

    /**
     * Gets the object(s) currently selected in this selector.  It is valid for this selector to return any object type.
     * Developers who know the object type of their selectors can downcast this object to get the function they need from the object.
     * If there is a current selection, then the return value will be an AbstractAttributeDefinizerNodeView or a subclass thereof.
     * @return A vector with selected objects, may contain one element if the selector is single select.
     */
    public synchronized Vector getSelectedValues() {
        // After a cancel this is always an empty Vector, never null.
        if (!canceled) {
            Vector vec = tree.getSelectedObjects();

            if (!orgSelectable) {
                // The loop walks backwards so removeElementAt does not shift elements that have
                // not been checked yet.
                for (int i = vec.size() - 1; i >= 0; i--) {
                    if (vec.elementAt(i) instanceof AttributeOrgNodeView) {
                        vec.removeElementAt(i);
                    }
                }
            }
            return vec;
        }
        else {
            return new Vector();
        }
    }

    /**
     * Gets the object(s) currently selected in this selector.  It is valid for this selector to return any object type.
     * Developers who know the object type of their selectors can downcast this object to get the function they need from the object.
     * If there is a current selection, then the return value will be a AbstractAttributeDefinizerNodeView or a subclass thereof.
     * @return The currently selected object in the selector(s), or null if there is no current selection.
     */
    public synchronized Object getFirstSelected() {
        Object obj = null;
        if (isMultiSelect()) {
            Vector selected = tree.getSelectedObjects();
            if (!selected.isEmpty()) {
                obj = selected.elementAt(0);
            }
        }
        else {
            obj = tree.getSelectedObject();
        }

        // When organizers are not selectable, a selected organizer is reported as null rather than
        // skipped in favour of another selected node.
        if (!orgSelectable && obj instanceof AttributeOrgNodeView) {
            obj = null;
        }
        // The root node's user object is the display name String from createRootNode, so selecting
        // the root counts as no selection.
        if (obj instanceof String)
            obj = null;
        return obj;
    }

    /**
     * Populate the newly selected node. There is nothing to do here.
     */
    protected void populateSelectedValue(Object newValue) {}

    /**
     * Check to see if the object in this instance of this selector is a root element.
     * @param obj the object to check
     * @return true if the object is a root, false if not a root or the object cannot be found in this tree.
     */
    protected boolean checkObjectIsRoot(AbstractLiteObject obj) {
        if (obj instanceof AbstractAttributeDefinizerNodeView) {
            AbstractAttributeDefinizerNodeView att = (AbstractAttributeDefinizerNodeView)obj;
            return att.isRoot();
        }
        else {
            return false;
        }
    }

    /**
     * Check to see if the object parent is indeed a parent of the child object.
     * @param parent the object thought to be the parent
     * @param child the object thought to be the child
     * @return true if the parent is indeed the parent, false if not a direct parent or if the object(s) cannot be found.
     */
    protected boolean checkObjectIsParentOf(AbstractLiteObject parent, AbstractLiteObject child) {
        if (parent instanceof AbstractAttributeDefinizerNodeView &&
                child instanceof AbstractAttributeDefinizerNodeView) {
            AbstractAttributeDefinizerNodeView parentAtt = (AbstractAttributeDefinizerNodeView)parent;
            AbstractAttributeDefinizerNodeView childAtt = (AbstractAttributeDefinizerNodeView)child;
            return parentAtt.isParentOf(childAtt);
        }
        else {
            return false;
        }
    }

    /**
     * Given an AttributeOrganizer get the object ID of the parent if any.
     * @param obj the object whose parent is examined.
     * @return the String representation of the AttributeOrganizer's parent ID, or null if there is no parent.
     */
    protected String getParentObjectID(AbstractLiteObject obj) {
        if (obj instanceof AbstractAttributeDefinizerNodeView) {
            AbstractAttributeDefinizerNodeView bobj = (AbstractAttributeDefinizerNodeView)obj;
            // Roots have no parent, so null here means a root as well as an object that is not a
            // definizer.
            if (bobj.getParent() == null) {
                return null;
            }
            else {
                return bobj.getParent().getObjectID().getStringValue();
            }
        }
        else {
            return null;
        }
    }

    /**
     * Pastes the cut node under the currently selected organizer node.
     */
    public void paste() {
        if (cache == null || !cut) {
            displayExceptionMessage("ex02", null);
            return;
        }

        setBusy(true);

        // The old parent is captured before the server update because tree.removeNode needs it
        // after the node is moved.
        AttributeDefinitionTreeNode oldParentNode = (AttributeDefinitionTreeNode)cache.getParent();

        // node to paste into
        AttributeDefinitionTreeNode curNode = (AttributeDefinitionTreeNode)tree
                .getSelectedNode();
        if (curNode == null) {
            displayExceptionMessage("ex02", null);
            setBusy(false);
            return;
        }
        // object to paste into
        AbstractAttributeDefinizerNodeView pasteParent = (AbstractAttributeDefinizerNodeView)curNode
                .getLiteNodeObject();

        if (pasteParent instanceof AttributeDefNodeView) {
            displayExceptionMessage("ex02", null);
            setBusy(false);
            return;
        }

        // node to paste
        AbstractAttributeDefinizerNodeView ncache = (AbstractAttributeDefinizerNodeView)cache
                .getLiteNodeObject();

        // An object cannot be pasted into itself.
        if (IBAUtility.isEquivalent(ncache, pasteParent)) {
            displayExceptionMessage("ex02", null);
            setBusy(false);
            return;
        }

        // A null target object is the text root. Only organizers may be pasted there, where they
        // become roots with a null parent.
        if (pasteParent == null && ncache instanceof AttributeDefNodeView) {
            displayExceptionMessage("ex02", null);
            setBusy(false);
            return;
        }

        if (ncache instanceof AttributeOrgNodeView || ncache instanceof AttributeDefNodeView) {
            Object retObj = null;
            try {
                if (ncache instanceof AttributeOrgNodeView) {
                    // The parent is changed on the cached view before the update call. If the
                    // update throws, the view keeps the new parent even though the tree is left as
                    // it was.
                    ncache.setParent(pasteParent);
                    retObj = serviceObject.updateAttributeOrganizer(domainName,(AttributeOrgNodeView)ncache);
                }
                else {
                    ncache.setParent(pasteParent);
                    retObj = serviceObject.updateAttributeDefinition(domainName,(AttributeDefNodeView)ncache);
                }

                // A null result from the service ends the paste silently. The tree and cache stay
                // unchanged, so the node can be pasted again.
                if (retObj == null) {
                    setBusy(false);
                    return;
                }
            }
            catch (RemoteException e) {
                displayExceptionMessage("ex08", new Object[] {
                        ncache.getName(), e.getLocalizedMessage()
                });
                setBusy(false);
                return;
            }
            catch (WTException e) {
                displayExceptionMessage("ex04", new Object[] {
                        ncache.getName(), e.getLocalizedMessage()
                });
                setBusy(false);
                return;
            }
            catch (WTPropertyVetoException e) {
                displayExceptionMessage("ex04", new Object[] {
                        ncache.getName(), e.getLocalizedMessage()
                });
                setBusy(false);
                return;
            }

            // The tree is changed only after the server accepted the move. Clearing cache
            // afterwards makes hasCachedNode false until the next cut.
            tree.removeNode(oldParentNode, cache);
            clearAllStatusMessages();
            pushPasteMessage(cache.toString());
            cache = null;

            // When the target is unexplored, loading its children from the server already brings
            // in the pasted object, so it is found rather than added. Adding it by hand as well
            // would show it twice.
            if (!curNode.isExplored()) {
                // load the target's children (now including the pasted object), then the pasted object's children
                getNodeChildren(curNode, 0);
                AttributeDefinitionTreeNode postNode = (AttributeDefinitionTreeNode)tree.findNode(retObj);
                getNodeChildren(postNode, 0);
            }
            else {
                // target already loaded: add a node for the pasted object by hand
                AttributeDefinitionTreeNode postNode = new AttributeDefinitionTreeNode((AbstractLiteObject)retObj, true);
                tree.addNode(curNode, postNode);
                getNodeChildren(postNode, 0);
            }

            // retObj, the object returned by the server, is used here rather than ncache, because
            // the tree nodes were built from it.
            tree.selectAndExpandNode(retObj);

            setBusy(false);
        }
        else {
            displayExceptionMessage("ex02", null);
            setBusy(false);
        }
    }

    /**
     * AttributeDefinitionTreeSelectionListener listens to the tree selection events.
     * When an org is selected (when orgSelectable is false and
     * the selector is modal), it handles the event by ignoring that selection
     * event.
     */
    class AttributeDefinitionTreeSelectionListener implements TreeSelectionListener {
        private JIBATree tree;
        private TreeSelectionListener custListener;
        private TreePath oldPath = null;

        /**
         * Constructor
         */
        public AttributeDefinitionTreeSelectionListener(JIBATree _tree) {
            tree = _tree;
        }

        /**
         * Sets the listener that is detached while an ignored selection is reverted.
         */
        public void addTreeSelectionListener(TreeSelectionListener tsl) {
            custListener = tsl;
        }

        /**
         * Called when the selection changes.
         */
        public void valueChanged(TreeSelectionEvent e) {
            SelectorEvent evt = null;

            Object obj = null;
            if (tree.isSelectionEmpty()) {
                evt = new SelectorEvent(tree, obj);
            }
            else {
                TreePath newPath = e.getNewLeadSelectionPath();
                // A path of length 1 is the root node alone, which is reported as an empty
                // selection.
                if (newPath.getPathCount() == 1) {
                    evt = new SelectorEvent(tree, obj);
                }
                else {
                    AbstractAttributeDefinizerNodeView value = (AbstractAttributeDefinizerNodeView)((AttributeDefinitionTreeNode)newPath
                            .getLastPathComponent()).getUserObject();

                    // Organizer clicks are reverted only in a modal dialog. In a non-modal
                    // selector they fire normally, and getSelectedValues or getFirstSelected
                    // filter them out.
                    if (value instanceof AttributeOrgNodeView && !orgSelectable && isModalDialog()) {
                        tree.removeTreeSelectionListener(custListener);
                        // oldPath stays null until a selection is accepted, so rejecting the first
                        // click clears the selection.
                        tree.setSelectionPath(oldPath);
                        tree.addTreeSelectionListener(custListener);
                        return;
                    }
                    evt = new SelectorEvent(tree, value);
                    // Only accepted selections become the path restored on the next rejected
                    // click.
                    oldPath = newPath;
                }
            }

            // Let the superclass handle the event
            fireSelectionChangedEvent(evt);
        }
    }

    /**
     * Check for a cached node to paste.
     * @return true if there is a cached node.
     */
    public boolean hasCachedNode() {
        return cache != null;
    }

    /**
     * Returns the name of the domain
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Set the domain name
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}

package wt.clients.csm.navigation;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

import wt.clients.widgets.DefaultLiteTreeNode;
import wt.clients.widgets.DefaultTreeNodeSelector;
import wt.clients.widgets.DialogFactory;
import wt.clients.widgets.IBAUtility;
import wt.clients.widgets.MessageManager;
import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.csm.navigation.service.NavigationHelper;
import wt.csm.navigation.service.NavigationService;
import wt.lite.AbstractLiteObject;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.resource.NestableListResourceBundle;

/**
 * This class <code>NavigationNodeSelector</code> shows the tree structured 
 * representation of a navigation structure. This is implemented as
 * a selector which is further 
 * implemented from  <code>DefaultTreeNodeSelector</code>.
 * It caches the tree nodes on
 * expanding and supports cut, copy and paste. 
 * <BR>
 *
 * On a cut, the node being pasted is removed from its old parent and
 * added under the selected target node.
 * When it is copied the original node remains where it is and 
 * a new node is created under the selected target node.
 */

public class NavigationNodeSelector extends DefaultTreeNodeSelector {

    /**
     * Set in the constructor from NavigationHelper.service. It may be null.
     */
    private NavigationService serviceObject = null;
    private NavStructListView structure = null;
    private static String NAVIGATION_RESOURCE = "wt.clients.csm.navigation.NavigationRB";
    /**
     * Shared by all selectors and loaded once, in the locale of the first instance.
     */
    private static ResourceBundle nsResource = null;
    private static final Logger logger = LogR.getLogger(NavigationNodeSelector.class.getName());

  /**
   * This is the constructor used to create
   * <code>NavigationNodeSelector</code>.
   * It calls the method which finds the top
   * <code>AbstractNodeNodeView<\code> for a particular
   * navigation structure which is the roots for
   * a tree node structure. This populates
   * the tree node structure.
   *
   * @param  structure   The <code>NavStructListView<\code> which is passed
   *  from a particular tab panel selected.
   */
    public NavigationNodeSelector(NavStructListView structure) {
        // Resources come first: the renderer and the selector title read nsResource.
        initResource();
        // structure and serviceObject are set before populateRoots, because createRootNode and
        // getRootNodes read them.
        this.structure = structure;
        serviceObject = NavigationHelper.service;

        populateRoots();
    }

  /**
   * This method is used for initializing of resources for this class.
   */
    protected void initResource() {
        try {
            if(nsResource == null) {
                super.initResource();
               
                nsResource = ResourceBundle.getBundle(NAVIGATION_RESOURCE, getContext().getLocale());
           		if( resource != null ) {
                    ((NestableListResourceBundle)nsResource).setParentResource(resource);
				}
            }
            // The title is set on every call, even when the bundle was already loaded. If loading
            // fails, the title keeps its prior value.
            baseSelectorTitle = nsResource.getString("ti1");
        } catch( MissingResourceException e ) {
            DialogFactory.showErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        }
    }

    private void displayExceptionMessage(String key, Object params[]) {
        String detailErrMsg = MessageManager.getLocalizedMessage(nsResource, key, params);
        DialogFactory.showErrorDialog(IBAUtility.getParentFrame(this), MessageManager.chop(detailErrMsg));
    }

  /**
   * This method is implemented from <code>DefaultTreeNodeSelector</code>
   * which creates a <code>DefaultTreeCellRenderer</code>
   *
   * @return  DefaultTreeCellRenderer   The <code>NavigationNodeSelectorRenderer</code> renderer class.
   */
    protected DefaultTreeCellRenderer createTreeCellRenderer() {
        // This receives null if the bundle could not be loaded.
        return new NavigationNodeSelectorRenderer(nsResource);
    }

   /**
   * This method is implemented from <code>DefaultTreeNodeSelector</code>
   * which creates a new <code>DefaultLiteTreeNode</code> for the tree,
   * a <code>NavigationNodeTreeNode</code>.
   *
   * @param   liteObject the instance of the AbstractLiteObject
   * @param   fl indication of the whether the node is explored or not
   * @return  DefaultLiteTreeNode   The <code>NavigationNodeTreeNode</code> tree node.
   */
    protected DefaultLiteTreeNode createTreeNode(AbstractLiteObject liteObject, boolean fl) {
        return new NavigationNodeTreeNode(liteObject, fl);
    }

   /**
   * Returns the root node of the tree.
   * @return     The root node of the tree.
   */
    protected DefaultLiteTreeNode createRootNode() {
        // The root's user object is the structure's name String, not a node view. Callers test for
        // a String to recognise the root.
        return new NavigationNodeTreeNode(structure.getName());
    }

   /**
   * This method is implemented from <code>DefaultTreeNodeSelector</code>
   * which returns the top level nodes of the tree structure.
   *
   * @return  AbstractLiteObject[] The array of the root nodes for this 
   *          navigation structure, or null if they could not be retrieved.
   */
    public AbstractLiteObject[] getRootNodes() {
        // Busy is cleared in finally, so it is reset on both success and failure.
        setBusy(true);
        AbstractNodeNodeView[] nodeViews = null;
        try {
            AbstractNodeNodeView[] nodeChildren = serviceObject.getNavigationStructureRootNodes(structure);
            nodeViews = nodeChildren;
        } catch( RemoteException e ) {
            displayExceptionMessage("ex01", new Object[]{e.getLocalizedMessage()});
        } catch( WTException e ) {
            displayExceptionMessage("ex01", new Object[]{e.getLocalizedMessage()});
        } finally {
            setBusy(false);
        }

        // null after a failure, once the ex01 dialog has been shown.
        return (AbstractLiteObject[])nodeViews;
    }

   /**
   * This method is implemented from <code>DefaultTreeNodeSelector</code>
   * which returns the children nodes.
   * It is used mainly for caching purposes
   * @param  parent The parent node for which the children is to be discovered.
   *
   * @return  AbstractLiteObject[] The array of the children nodes for this parent node.
   */
    protected AbstractLiteObject[] getThisNodeChildren(DefaultLiteTreeNode parent) {
        setBusy(true);
        AbstractLiteObject liteObject = parent.getLiteNodeObject();

        AbstractNodeNodeView[] children = null;
        // Any other object, such as the root's name, has no children, so an empty array is
        // returned.
        if( liteObject instanceof AbstractNodeNodeView ) {
            AbstractNodeNodeView abstractNodeNodeView = (AbstractNodeNodeView)liteObject;
            try {
                children = serviceObject.getNavigationNodeChildren(abstractNodeNodeView);
            } catch( RemoteException e ) {
                displayExceptionMessage("ex02", new Object[]{abstractNodeNodeView.getName(), e.getLocalizedMessage()});
            } catch( WTException e ) {
                displayExceptionMessage("ex02", new Object[]{abstractNodeNodeView.getName(), e.getLocalizedMessage()});
            } finally {
                setBusy(false);
            }
        } else {
            setBusy(false);
            return new AbstractLiteObject[0];
        }

        // null when the server call failed, after the ex02 dialog.
        return children;
    }

   /**
   * This method is implemented from <code>DefaultTreeNodeSelector</code>
   *  which is invoked if a particular tree node is selected.
   * It does nothing here.
   */
    public void populateSelectedValue(Object selected){
    }

   /**
   * This method finds out whether the selected Node is the root node
   * It is used mainly for caching purposes.
   *
   * @param  liteObject The lite Object whose node is being checked
   *         if it is a root node.
   * @return  boolean True if the <code>liteObject</code> is a root Node,
   *          false otherwise.
   */
    protected boolean checkObjectIsRoot(AbstractLiteObject liteObject) {
    	// Only node views can be roots. Anything else answers false.
    	if (liteObject instanceof AbstractNodeNodeView) 
            { return((AbstractNodeNodeView)liteObject).isRoot(); }
        else
            return false;
    }

   /**
   * This method checks whether a particular object is a parent
   * of another object
   *
   * @param  liteObject  The possible parent of the <code>possibleLiteObject</code>.
   * @param  possibleLiteObject   The liteObject whose parent is being checked
   *
   * @return  boolean True if the <code>liteObject</code> is indeed the parent of the
   *          <code>possibleLiteObject</code>, false otherwise.
   */
    protected boolean checkObjectIsParentOf(AbstractLiteObject liteObject, AbstractLiteObject possibleLiteObject) {
    	if(   (liteObject instanceof AbstractNodeNodeView)
    		&&(possibleLiteObject instanceof AbstractNodeNodeView) )
            { return((AbstractNodeNodeView)liteObject).isParentOf((AbstractNodeNodeView)possibleLiteObject); }
        else
            { return false; }
    }

   /**
   * This method returns the ID of the parent of this node
   *
   * @param  object  The node whose parent's id is to be got.
   *
   * @return  String  The full ID of the parent node.
   */
    protected String getParentObjectID(AbstractLiteObject object) {
        // Only independent and classification nodes carry a parent id. Other objects give null.
        if( object instanceof  IndependentNodeNodeView  ) {
        	IndependentNodeNodeView independentNodeNodeView = (IndependentNodeNodeView)object;
            return independentNodeNodeView.getParentID().getStringValue();
		}
		else if( object instanceof  ClassificationNodeNodeView   ){
        	ClassificationNodeNodeView classificationNodeNodeView = (ClassificationNodeNodeView)object;
            return classificationNodeNodeView.getParentID().getStringValue();
		}
        else {
            return(null);
        }
    }

/**
   * This method is implemented from <code>DefaultTreeNodeSelector</code> which pastes
   * the cached node info in the new location and deletes from the previous 
   * location when the cut operation is invoked. If copy is invoked
   * a copy of the cached node is created under the selected target node.
   */
    public void paste() {
        // cache and cut are set by an earlier cut or copy. Without one, ex03 is shown and nothing
        // changes.
        if( cache == null ) {
            displayExceptionMessage("ex03", null);
            return;
        }

        setBusy(true);
        // Get the parent whose copy (or cut) is to be pasted..
        NavigationNodeTreeNode oldParentNavTreeNode = (NavigationNodeTreeNode)cache.getParent();
        // Get the target parent dropped...
        NavigationNodeTreeNode target = (NavigationNodeTreeNode)tree.getSelectedNode();
        if( target == null ) {
            displayExceptionMessage("ex03", null);
            setBusy(false);
            return;
        }

        // Move source object as the child node of target...
        AbstractNodeNodeView newNodeWrapper = null;

        AbstractLiteObject liteObject = target.getLiteNodeObject();
        AbstractLiteObject cachLiteObject = cache.getLiteNodeObject();

        // Pasting under a classification node is refused silently, with no message.
        if( liteObject instanceof ClassificationNodeNodeView) {
            // no Copying action allowed as the destination is not a independent node. 
            setBusy(false);
            return;
        }

        // Handle Independent node case, for time being
        IndependentNodeNodeView independentNodeNodeView = (IndependentNodeNodeView)liteObject;
        IndependentNodeNodeView sourceIndependentNodeNodeView = (IndependentNodeNodeView)cachLiteObject;
        // Let's check whether the source node is the same as the target or not...
        
        if( isEquivalent(sourceIndependentNodeNodeView, independentNodeNodeView) ) {
            // accidental cut/copy and paste done by user.
            // IGNORE ... NO CHANGES NEDDED AT ALL.
            displayExceptionMessage("ex04", null);
            setBusy(false);
            return;
        }

        if( cut ) {
            // set the new parent reference, for this cached node object...
            try {
                sourceIndependentNodeNodeView.setParent(independentNodeNodeView);
                // The server update happens first. The tree entry is removed only if it succeeds.
                newNodeWrapper = (IndependentNodeNodeView)serviceObject.updateNavigationNode(sourceIndependentNodeNodeView);
                // Now, remove the source node from tree node as well...
                tree.removeNode(oldParentNavTreeNode, cache);
                clearAllStatusMessages();
                pushPasteMessage(cache.toString());
                // A cut can be pasted only once. A copy leaves cache set, so each further paste
                // makes another copy.
                cache = null;
            } catch( RemoteException e ) {
                displayExceptionMessage("ex05", new Object[]{sourceIndependentNodeNodeView.getName(), e.getLocalizedMessage()});
                setBusy(false);
            } catch( WTException e ) {
                displayExceptionMessage("ex05", new Object[]{sourceIndependentNodeNodeView.getName(), e.getLocalizedMessage()});
                setBusy(false);
            } 
        } else {
            // Just create a copy of this cached node object under the target...
            try {
            	// If the parent is null, i.e. means copy to the root of the general tree (i.e independent's node object)
                if (independentNodeNodeView ==null) {
                	newNodeWrapper = (IndependentNodeNodeView)serviceObject.copyNavigationNode(sourceIndependentNodeNodeView,null);
                }
                else{
                	newNodeWrapper = (IndependentNodeNodeView)serviceObject.copyNavigationNode(sourceIndependentNodeNodeView, independentNodeNodeView);
                }
                clearAllStatusMessages();
                pushPasteMessage(cache.toString());    
            } catch( RemoteException e ) {
                displayExceptionMessage("ex06", new Object[]{sourceIndependentNodeNodeView.getName(), e.getLocalizedMessage()});
                setBusy(false);
            } catch( WTException e ) {
                displayExceptionMessage("ex06", new Object[]{sourceIndependentNodeNodeView.getName(), e.getLocalizedMessage()});
                setBusy(false);
            } 
    
        }// is Cut

        // Still null after any caught failure, so the tree is left unchanged.
        if( newNodeWrapper == null ) {
            setBusy(false);
            return;
        }
        // If  the target node is not explored, then.....
        if( target.isExplored() == false ) {
            // first get the children for this new parent...
            getNodeChildren(target, 0);
            // Now explore this most recent added node 
            NavigationNodeTreeNode newNode = (NavigationNodeTreeNode)tree.findNode((IndependentNodeNodeView)newNodeWrapper);
            getNodeChildren(newNode, 0);
        } else {
            // Add a new tree node to tree selector panel and explore it...
            NavigationNodeTreeNode newTreeNode = new NavigationNodeTreeNode(newNodeWrapper, true);
            // The target was already explored, so the new node must be added by hand to appear.
            tree.addNode(target, newTreeNode);
            // Now get its children as well...
            getNodeChildren(newTreeNode, 0);
        }

        // Now select this added node...
        tree.selectAndExpandNode(newNodeWrapper);
        setBusy(false);
    }

    //===********************************* Public Helper Methods *************************************===//
  /**
   * Returns the parent node of for a particular AbstractNodeNodeView object
   *
   * @param  view  The node whose parent's object is to be got.
   *
   * @return  Object  The parent's node object of this <code>AbstractNodeNodeView<\code>
   */
    public Object getParentNode(AbstractNodeNodeView view) {
        // The view must already be present in the tree.
        NavigationNodeTreeNode treeNode = (NavigationNodeTreeNode)tree.findNode(view);
        NavigationNodeTreeNode parentNode = (NavigationNodeTreeNode)treeNode.getParent();
        // For a top-level node this returns the root's user object, the structure's name String.
        if( parentNode.isRoot() ) {
            // If attached directly to NavStruct itself
            return parentNode.getUserObject();
        }
        
        Object parentObject = parentNode.getUserObject();
        if( parentObject instanceof AbstractNodeNodeView ) {
            return(parentObject);
        }

        // Parents of any other type give null.
        return(null);
    }
    
   /**
   * Selects the root of the tree and returns the top level nodes under it.
   * The root is not the NavStructure object but is the parent of
   * all the top level nodes.
   * @return     The top level nodes of the tree.
   */
    public AbstractNodeNodeView[] getNodeChildren() {
		// The root will represent a fake NavigationNodeTreeNode (nodeViews parent)...
        DefaultMutableTreeNode rootNode = tree.getRoot();
        // This has a side effect: the root becomes the selected value.
        setSelectedValue(rootNode);
        // Sized by child count. Slots for children that are not node views stay null at the end of
        // the array.
        AbstractNodeNodeView[] nodeViews = new AbstractNodeNodeView[rootNode.getChildCount()];
        
        int index = 0;
        Enumeration childrenEnum = rootNode.children();
        while( childrenEnum.hasMoreElements() ) {
        	DefaultLiteTreeNode treeNode = (DefaultLiteTreeNode)childrenEnum.nextElement();
            Object objVal = treeNode.getUserObject();
            if( objVal instanceof AbstractNodeNodeView ) {
                nodeViews[index++] = (AbstractNodeNodeView)objVal;
            }
        }
        
        return nodeViews;
    }
    
  /**
   * Returns the children nodes of a particular <code>AbstractNodeNodeView<\code> object,
   * exploring its tree node first if needed.
   *
   * @param  abstractNodeNodeView  The node whose children node's objects are to be returned.
   *
   * @return  AbstractNodeNodeView[]  The children node objects of this <code>AbstractNodeNodeView<\code>
   */
    public AbstractNodeNodeView[]getNodeChildren(AbstractNodeNodeView abstractNodeNodeView) {
    	
        AbstractNodeNodeView[] nodeViews = null;
        
        DefaultLiteTreeNode treeNode = (DefaultLiteTreeNode)tree.findNode(abstractNodeNodeView);
        treeNode.setExpanded(true);
        // Children are fetched from the server only when placeholders are present and the node is
        // not yet explored.
        if( treeNode.hasDummyChildren() ) {
            setBusy(true);
            if( treeNode.isExplored() == false ) {
                getNodeChildren(treeNode, 0);
            }
            setBusy(false);
        }
        // Sized by child count. Slots for non-node children stay null at the end.
        nodeViews = new AbstractNodeNodeView[treeNode.getChildCount()];        
        
        Enumeration childrenEnum = treeNode.children();
        
        int index = 0;
        while( childrenEnum.hasMoreElements() ) {
            DefaultLiteTreeNode childNode = (DefaultLiteTreeNode)childrenEnum.nextElement();
            Object objVal = childNode.getUserObject();
            if( objVal instanceof AbstractNodeNodeView ) {
                nodeViews[index++] = (AbstractNodeNodeView)objVal;
            }
        }
        
        return nodeViews;
    }
    
  /**
   * Finds the navigation nodes of a navigation structure by name and number.
   *
   * @param  navStructListView  The navigation structure to search in.
   *
   * @return  Vector  The nodes found, or null if the search failed.
   */
    public Vector findNavNodesByNavStructListView(NavStructListView navStructListView, String name, String number, AbstractNodeNodeView abstractNodeNodeView) {
        Vector abstractNodeNodeViews =null;
        try {
            abstractNodeNodeViews = serviceObject.findNavigationNodes(navStructListView, name,number,abstractNodeNodeView);
        } catch( RemoteException e ) {
            displayExceptionMessage("ex17", new Object[]{navStructListView.getName(), e.getLocalizedMessage()});
        } catch( CSMClassificationNavigationException e ) {
            displayExceptionMessage("ex17", new Object[]{navStructListView.getName(), e.getLocalizedMessage()});
        } catch( WTException e ) {
            displayExceptionMessage("ex17", new Object[]{navStructListView.getName(), e.getLocalizedMessage()});
        } 

        // null when the search failed, after the ex17 dialog.
        return abstractNodeNodeViews;
    }

  /**
   * This method explores, expands and selects the tree nodes of the given
   * <code>AbstractNodeNodeView<\code> objects in turn.
   * @param liteNodeObjects  The nodes that are to be found and expanded and selected in the tree structure.
   */
    public void expandAndSelectTargetNode(AbstractNodeNodeView[] liteNodeObjects) {
        setBusy(true);
        // Nodes are handled in array order, so a parent listed before its child is explored before
        // the child is looked up.
        for( int i = 0; i < liteNodeObjects.length; i++ ) {
            if (logger.isDebugEnabled())
                { logger.debug("Node to find " + i +": "+ liteNodeObjects[i].getName()); }

            NavigationNodeTreeNode treeNode = (NavigationNodeTreeNode)tree.findNode(liteNodeObjects[i]);
            if( treeNode.isExplored() == false ) {
                getNodeChildren(treeNode, 0);
            }
            tree.selectAndExpandNode(treeNode);
        }
        setBusy(false);
    }
  
  /**
   * Returns the selected node in the <code>Tree<\code>.
   *
   * @return  NavigationNodeTreeNode  The selected node in the tree
   *          is returned.
   */
    public NavigationNodeTreeNode getCurrentSelectedNode(){
       // null when nothing is selected.
       NavigationNodeTreeNode navigationNodeTreeNode = (NavigationNodeTreeNode)tree.getSelectedNode();
       return navigationNodeTreeNode;
    }
}

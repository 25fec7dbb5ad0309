package wt.clients.csm.navigation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.clients.csm.widgets.CSMUtil;
import wt.clients.csm.widgets.ControlManagerPanel;
import wt.clients.widgets.ActionAbortedException;
import wt.clients.widgets.BaseCreator;
import wt.clients.widgets.BaseManager;
import wt.clients.widgets.DialogFactory;
import wt.clients.widgets.IBAUtility;
import wt.clients.widgets.MessageManager;
import wt.clients.widgets.StatusBar;
import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.navigation.litenavigation.AbstractNavStructView;
import wt.csm.navigation.litenavigation.ClassificationNavStructDefaultView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.csm.navigation.service.NavigationHelper;
import wt.csm.navigation.service.NavigationService;
import wt.lite.WSFDebug;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.resource.NestableListResourceBundle;

/**
 * This class <code>NavigationNodeManager</code> is the root
 * container for the nodes of a particular navigation structure.
 * It primarily consists of a selector for the nodes which shows
 * all the nodes in a tree structure and an editor panel which 
 * allows for display of attributes of a selected node. The 
 * <code>NavigationNodeSelector</code> and <code>NavigationNodeEditor</code> are
 * the respective classes which aid in these functionalities.
 * The <code>NavigationNodeManager</code> performs actions based on
 * user interactions with both the selector and the editor.
 * It contains a toolbar panel whose actions are linked
 * with it. It is linked to the <code>NavigationStructureManager</code>(i.e. the root container
 * for all the navigation structures) by means of the <code>CMP(ControlManagePanel<\code>
 * which is also the root container.
 * <BR>
 *
 * The actions of this class include, create,edit,delete,cut,copy and paste.
 *
 * @see NavigationStructureManager
 */

public class NavigationNodeManager extends BaseManager {

    /**
     * Shared by every manager instance. It is loaded once, on the first initResource call, and
     * that call's locale is kept for all later instances.
     */
    protected static ResourceBundle nnResource = null;

    private static String NAVIGATION_RESOURCE = "wt.clients.csm.navigation.NavigationRB";
    private static final boolean debug = WSFDebug.CLIENTS_CSM_NAVIGATION;
    private static final Logger logger = LogR.getLogger(NavigationNodeManager.class.getName());
    private static String HOMEPAGE = "IBA.html";

    NNToolBarPanel toolBarPanel;
    ToolBarListener toolBarListener = null;

    NavigationNodeSelector nnSelector;
    NavigationNodeEditor nnEditor ;
    NavigationNodeCreator nnCreator=null;
    StatusBar statusBar;

    JComboBox msComboBox =null;
    ControlManagerPanel CMP = null;
    Object structure = null;

    AbstractNavStructView ansv = null;
    NavigationService serviceObject = NavigationHelper.service;

    static {
        // The logger level is raised to TRACE only when the CSM navigation debug flag is on.
        // Otherwise the configured level stands.
        if( debug ) {
            logger.setLevel(Level.TRACE);
        }
    }

  /**
   * This is the constructor used to create
   * <code>NavigationNodeManager</code>.
   * It is called from the <code>ControlManagerPanel</code> when a navigation
   * structure is selected on the left panel.
   * It creates its toolbar and adds buttons to it. It also adds the
   * necessary components to it such as combobox, labels and adds
   * all the buttons listeners.
   *
   * @param  panel   The <code>CMP</code> passed from <code>ControlManagerPanel</code>.
   */
    public NavigationNodeManager(ControlManagerPanel panel) {
        super("");
        CMP = panel;

        // setURLs does nothing while nnResource is still null, so the help and home paths depend
        // on the bundle having been loaded before this point.
        setURLs();

        msComboBox = panel.getMSComboBox();
        msComboBox.setPreferredSize(new Dimension(NavigationStructureManager.COMBOBOX_WIDTH, 20));
        // This command string must match the "MSComboBox" test in ToolBarListener.actionPerformed,
        // or unit changes will not reach the editor.
        msComboBox.setActionCommand("MSComboBox");

        structure = panel.getStructure();
        // The view is fetched before the editor is built, because the editor takes it. It is null
        // when the service is missing or the lookup failed.
        ansv = getAbstractNavStructView();
        nnEditor = new NavigationNodeEditor(ansv);
        // The panel's structure is cast here, so it must be a NavStructListView.
        nnSelector = new NavigationNodeSelector((NavStructListView)structure);
        // Single selection: createMethod and deleteAction act only on the first selected node.
        nnSelector.setMultiSelect(false);
        nnSelector.addSelectorListener(newDefaultSelectorListener());
        nnEditor.addEditorListener(newDefaultEditorListener());
        // This is the starting unit system. Later changes arrive through the "MSComboBox" toolbar
        // action.
        nnEditor.setMeasurementSystem(panel.getMSName());

        toolBarPanel = new NNToolBarPanel();
        toolBarListener = new ToolBarListener();
        toolBarPanel.addActionListener(toolBarListener);
        toolBarPanel.addSeparator(new Dimension(52, 0));
        
        JLabel unitLabel = new JLabel(nnResource.getString("la23"));
        toolBarPanel.addLabel( unitLabel);
        toolBarPanel.addComboBox(msComboBox);
        toolBarPanel.addSeparator();
    
        // Disable the toolbar button for CS type navigation structure
        if (checkIfCS()) {   // If this Pane is for  CS type navigation structure
    		// For a classification structure, create, delete, cut, copy and paste are disabled.
    		// Edit, home, help and the switch back to the structure manager stay enabled.
    		disableTBButtons(); 
    		tbbenable=false;
    	}

        // Called last, so the toolbar is laid out with the label, combo box and button states
        // already set.
        setComponents(toolBarPanel, nnSelector, nnEditor);
    } 
 
  /**
   * This method is used for initializing of resources for this class.
   */
   protected void initResource()
   {        
      // The base resources and this bundle load only while nnResource is null. Later instances
      // reuse the first bundle.
      if(nnResource == null)
      {
         super.initResource();
	     try
	     { 
           nnResource = ResourceBundle.getBundle(NAVIGATION_RESOURCE, getContext().getLocale());
	       // Linking the parent bundle lets lookups fall back to the base resource keys. This
	       // assumes the loaded bundle is a NestableListResourceBundle.
	       if (resource != null)
                    ((NestableListResourceBundle)nnResource).setParentResource(resource);
		 } 
		 catch (MissingResourceException e)
		 {
		 	DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
         }
      }
    }
  
  /**
   * Sets the URLs.
   */
    private void setURLs() {
	// Until the bundle is loaded, homePagePath and helpPagePath keep their existing values.
	if (nnResource == null)
        return;
        homePagePath = CSMUtil.getSFHomePage();
        helpPagePath=nnResource.getString("URL2");    
    }
    
  /**
   * creates a new instance of <code>NavigationNodeCreator</code>.
   */
    public void createMethod(){
        // The first selected item becomes the parent of the new node. It may be null when nothing
        // is selected.
        Object firstselected_parent=nnSelector.getFirstSelected();
        // newCreator returns whatever nnCreator holds, so it must be assigned before createAction
        // runs.
        nnCreator=new NavigationNodeCreator(this, (NavStructListView)structure,  firstselected_parent);
        createAction();
    }
    
  /**
   * returns an instance of  <code>NavigationNodeCreator</code>.
   * @return  BaseCreator   An instance of <code>NavigationNodeCreator</code>.
   */
    public BaseCreator newCreator(){          
          // Returns null until createMethod has run at least once.
          return nnCreator;    
    }

  /**
   * disables the toolbar buttons.
   */
    public void disableTBButtons(){
  	   // The button ids follow ToolBarListener: btt0 create, btt1 delete, btt3 cut, btt4 copy,
  	   // btt5 paste.
  	   logger.trace("Inside disableToolBarButtons");
  	   toolBarPanel.setEnabled("btt0",false);
  	   toolBarPanel.setEnabled("btt1",false);
  	   toolBarPanel.setEnabled("btt3",false);
  	   toolBarPanel.setEnabled("btt4",false);
  	   toolBarPanel.setEnabled("btt5",false);
    }
    
  /**
   * returns an instance of <code>AbstractNavStructView</code>.
   * @return  AbstractNavStructView   An instance of <code>AbstractNavStructView</code> for a 
   * particular <code>NavStructListView</code>.
   */
    public AbstractNavStructView getAbstractNavStructView() {
        // Returns null when there is no service, or after an error dialog for any of the caught
        // failures.
        try {
            if( serviceObject == null ) {
                return null;
            }
            return serviceObject.getNavigationStructureDefaultView( (NavStructListView)structure );
        } catch( RemoteException e ) {
            DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        } catch( CSMClassificationNavigationException e ) {
            DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        } catch( NotAuthorizedException e ) {
              DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        }  catch( WTException e ) {
              DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        }

        return null;
    }
    
  /**
   * It checks whether the navigation structure is of type ClassificationNavStruct or not.
   * @return  boolean  Returns true if the navigation structure is of class type ClassificationNavStruct,
   *          false otherwise.
   */
    public boolean checkIfCS() {
		// This is also false when ansv is null.
		if( ansv instanceof ClassificationNavStructDefaultView ) {
			return true;
		}
		else
		{
			return false;
		}
    }
    
  /**
   * This method is implemented from <code>BaseManager</code> which gets
   * called when the delete action is performed. Only independent nodes are
   * deleted; it verifies from the user if delete is to be performed.
   * If yes then it calls the deleteNavigationNode(AbstractNodeNodeView)
   * from the <code>NavigationService</code>.
   */  
    public synchronized void deleteAction() {
        // Synchronized, like the other toolbar actions, so actions on one manager run one at a
        // time.
        if(logger.isDebugEnabled()) {
            logger.debug("node to be deleted" + nnSelector.getFirstSelected());
        }
        Object firstSelected = nnSelector.getFirstSelected();
        // A String selection is the tree root, whose user object is the structure's name. It
        // cannot be deleted.
        if( firstSelected == null || firstSelected instanceof String ) {
            return;
        }

        // Handle only Independent node delete, for time being...
        if( !( firstSelected instanceof IndependentNodeNodeView ) ) {
            return;
        }

        IndependentNodeNodeView nnView = (IndependentNodeNodeView)nnSelector.getFirstSelected();
        if( nnView == null ) {
            return;
        }

        try {
            // If the editor refuses to leave edit mode, the delete is abandoned before any prompt
            // appears.
            editor.setEditable(false);
        } catch( ActionAbortedException e) {
            logger.trace(e.getLocalizedMessage(),  e);
            return;
        }

        try {
            setBusy(true);
            // The applet stays disabled and busy while the confirmation dialog is open and the
            // server call runs.
            IBAUtility.setAppletEnabled(false);
            String deleteTitle = nnResource.getString("bti1");
            Object[] objs = new Object[1];
            objs[0] = nnView.getName();
            // Message bm06 receives the node name as its only argument.
            String descriptionPattern = WTMessage.getLocalizedMessage(NAVIGATION_RESOURCE, "bm06", objs, getContext().getLocale());
            // NO is the default, so dismissing the dialog keeps the node.
            int answer = DialogFactory.showYesNoDialog(this, descriptionPattern, deleteTitle, DialogFactory.NO_OPTION);
            if (answer == DialogFactory.YES_OPTION) {

                try {
                    serviceObject.deleteNavigationNode(nnView);
                    // The tree entry is removed only after the server delete succeeds. On failure
                    // the node stays visible.
                    nnSelector.removeValue(nnView);
                } catch( RemoteException e ) {
                    Object[] objects = {nnView.getName(), e.getLocalizedMessage()};
                    displayExceptionMessage("ex08", objects);
                    IBAUtility.setAppletEnabled(true);
                    setBusy(false);
                } catch( CSMClassificationNavigationException e ) {
                    Object[] objects = {nnView.getName(), e.getLocalizedMessage()};
                    displayExceptionMessage("ex08", objects);
                    IBAUtility.setAppletEnabled(true);
                    setBusy(false);
                } catch( NotAuthorizedException e ) {
                    Object[] objects = {nnView.getName(), e.getLocalizedMessage()};
                    displayExceptionMessage("ex08", objects);
                    IBAUtility.setAppletEnabled(true);
                    setBusy(false);
                } catch( WTException e ) {
                    Object[] objects = {nnView.getName(), e.getLocalizedMessage()};
                    displayExceptionMessage("ex08", objects);
                    IBAUtility.setAppletEnabled(true);
                    setBusy(false);
                }
            }
    
            // Reached after both a confirmed and a declined delete, so busy state and the applet
            // are always restored on these paths.
            IBAUtility.setAppletEnabled(true);
            setBusy(false);
        } catch (MissingResourceException e) {
            DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
        }
    }

  /**
   * This is implemented from <code>BaseManager</code>.
   * When the fields are editied in the <code>NavigationNodeEditor</code>
   * this method is invoked to update the corrected values in 
   * the data base.
   */
        
    public synchronized void editAction() {
        super.editAction();
    }

  /**
   * Navigates the <CMP> to the <code>NavigationStructureManager</code>.
   * It is invoked when the corresponding toolbar button is
   * performed.
   */
    public synchronized void launchNSMAction() {
        try {
            // If the editor cannot leave edit mode, the listener stays attached and the view does
            // not switch.
            nnEditor.setEditable(false);
            // Only once, we allow navigation structure manager to kick in.
            toolBarPanel.removeActionListener(toolBarListener);
            // The listener is detached first, so no later toolbar event on this panel reaches this
            // manager.
            CMP.createStructureManager(CMP);
        } catch( ActionAbortedException e ) {
        	if (logger.isDebugEnabled()) { 
        	   logger.debug( e.toString(), e );
        	}	
        }
    }

  /**
   * This is implemented from <code>BaseManager</code>.
   * When the corresponding toolbar button is
   * performed.
   */
    public synchronized void homeAction() {
        super.homeAction();
    }

  /**
   * This is implemented from <code>BaseManager</code>.
   * When the corresponding toolbar button is
   * performed.
   */
    public synchronized void helpAction() {
        super.helpAction();
    }

  /**
   * Responds to all the events performed by the toolbar buttons.
   *
   */
    class ToolBarListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // Unmatched commands fall through and are ignored.
            String action = evt.getActionCommand();
            if (logger.isDebugEnabled()) {
                logger.debug("TOOL BAR ACTION " +action);
            }

            // Checked apart from the chain below. The unit system is read from CMP when the event
            // fires, not cached.
            if (action.equals("MSComboBox")) {
                
                if (logger.isDebugEnabled()) {
                                    logger.debug("NavigationNodeManager: Units ComboBox changed");
                                    logger.debug("NavigationNodeManager: Unit Selected: " + CMP.getMSName() );
                }            
                nnEditor.setMeasurementSystem(CMP.getMSName());
                nnEditor.repaint();
                                
            }
            
            if (action.equals("btt0")) {
    	    	createMethod(); 
   		    } else if (action.equals("btt1")) {
    	   		deleteAction();
   			} else if (action.equals("btt2")) {
                editAction();
            } else if (action.equals("tt1")) {
                launchNSMAction();
            } else if (action.equals("btt3")) {
                nnSelector.cut();
            } else if (action.equals("btt4")) {
                nnSelector.copy();
            } else if (action.equals("btt5")) {
                nnSelector.paste();
            } else if (action.equals("btt6")) {
                homeAction();
            } else if (action.equals("btt7")) {
                helpAction();
            }
            
        }
    }

  /**
   * An internal method for displaying error dialogs
   * to the client.
   */
    private void displayExceptionMessage(String key, Object params[]) {
        // key names a pattern in nnResource, and params fill its placeholders in order.
        String detailErrMsg = MessageManager.getLocalizedMessage(nnResource, key, params);
        DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(detailErrMsg));
    }

}

/*
 * Runs the window for managing attribute definitions and the organizers that group them. The
 * constructor builds a toolbar, a single-select selector tree and an editor, then passes all three
 * to the base manager. ToolBarListener maps toolbar command strings to create, delete, edit, cut,
 * paste, home and help actions. selectNotification enables or disables buttons based on the
 * selected node's type and whether the selector holds a cut node. The domain name and the
 * hierarchical-definition flag are static, so every instance shares them.
 */
package wt.clients.iba.definition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.clients.widgets.ActionAbortedException;
import wt.clients.widgets.BaseCreator;
import wt.clients.widgets.BaseManager;
import wt.clients.widgets.DialogFactory;
import wt.clients.widgets.IBAUtility;
import wt.clients.widgets.ListSelector;
import wt.clients.widgets.MessageManager;
import wt.clients.widgets.StatusBar;
import wt.help.HelpLinkHelper;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.definition.service.IBADefinitionService;
import wt.lite.WSFDebug;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.resource.NestableListResourceBundle;

public class AttributeDefinitionManager extends BaseManager {
  /**
   * Shared by all instances and loaded at most once by initResource; it stays null if the bundle
   * cannot be found, and setURLs then skips its work.
   */
  protected static ResourceBundle adResource = null;
  private static String BASE_RESOURCE = "wt.clients.widgets.BaseRB";
  private static final boolean debug = WSFDebug.CLIENTS_IBA_DEFINITION;

  private static String ATTRIBUTEDEFINITION_RESOURCE = "wt.clients.iba.definition.DefinitionRB";
  AttrToolBarPanel toolBarPanel;

  ListSelector unitsSelector;

  StatusBar statusBar;

  AttributeDefinitionEditor attrDefEditor;
  AttributeDefinitionSelector attrDefSelector;

  IBADefinitionService serviceObject;

  // creators

  AttributeDefinitionCreator attrCreator = null;

  /**
   * Set once by the static initializer from the server properties.
   */
  public static boolean IS_HIERARCHICAL_DEFINITION_ALLOWED = false;

  /**
   * Static, so constructing a manager with a different domain also changes the domain that other
   * instances read through getDomainName.
   */
  public static String domainName = null;

  public static boolean is_ptc_domain = false ;

  private static final Logger log = LogR.getLogger(AttributeDefinitionManager.class.getName());
  /**
   * Any failure while reading the server properties is logged and rethrown as
   * ExceptionInInitializerError, which aborts class loading.
   */
  static
  {
    if(debug)
      log.setLevel(Level.TRACE);

    try
    {
      WTProperties serverProperties = WTProperties.getServerProperties();

      // both the correct and the misspelled property name are honoured
      boolean provided = serverProperties.getProperty("wt.iba.definition.hierarchicaldefinition.enabled", false);
      // The two lookups are ORed, so the flag is true if either spelling is set to true; for
      // example, only the misspelled key true still yields true.
      provided = serverProperties.getProperty("wt.iba.definition.hierachicaldefinition.enabled", false) || provided;

      IS_HIERARCHICAL_DEFINITION_ALLOWED = provided;
    }
    catch(Throwable ex)
    {
      log.error("Error initializing " + AttributeDefinitionManager.class.getName(), ex);
      throw new ExceptionInInitializerError(ex);
    }

  }

  /**
   * Trailing dots are stripped before the domain is stored, so "a.b.." becomes "a.b" and "..."
   * becomes "" because the loop stops at length zero; null is stored unchanged.
   */
  public AttributeDefinitionManager(String domain) {
    super("");
    if (domain != null) {
      while (domain.length() > 0 && domain.charAt(domain.length() - 1) == '.') {
        domain = domain.substring(0, domain.length() - 1);
      }
    }
    setDomainName(domain);
    toolBarPanel = new AttrToolBarPanel();
    ToolBarListener listener= new ToolBarListener();
    toolBarPanel.addActionListener(listener);

    setURLs();

    serviceObject = IBADefinitionHelper.service;

    attrDefEditor = new AttributeDefinitionEditor();
    // The selector is given domainName after setDomainName has stored the trimmed value, so it
    // never sees the trailing dots.
    attrDefSelector = new AttributeDefinitionSelector(domainName);
    // The create and delete paths act only on getFirstSelected, so multi-select is turned off to
    // keep that choice unambiguous.
    attrDefSelector.setMultiSelect(false);
    attrDefSelector.setOrgSelectable(true);

    attrDefSelector.addSelectorListener(newDefaultSelectorListener());
    attrDefEditor.addEditorListener(newDefaultEditorListener());

    setComponents(toolBarPanel, attrDefSelector, attrDefEditor);
    // Sets the initial button states before anything is selected; toolBarPanel is already
    // assigned, so the null guard in selectNotification does not return early.
    selectNotification();

    setTitle(adResource.getString("ti07"));
  }

  public AttributeDefinitionManager() {
    this(null);
  }

   /**
    * Loads the bundle only while adResource is null, so the locale of the first instance decides
    * the strings for every later instance. Chaining the base resource as parent lets keys missing
    * here fall back to it.
    */
   protected void initResource() {
    if(adResource == null) {
      super.initResource();
      try {
        adResource = ResourceBundle.getBundle(ATTRIBUTEDEFINITION_RESOURCE , getContext().getLocale());
        if (resource != null)
          ((NestableListResourceBundle) adResource).setParentResource(resource);
      } catch(java.util.MissingResourceException e) {
        DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
      }
    }
  }
  /**
   * The help path first holds the raw url1 value and is then replaced by the generated help link;
   * if building that link throws, the raw value is kept and only a warning is logged.
   */
  private void setURLs() {
    if (adResource == null) {
       return;
     }
    homePagePath = adResource.getString("url0");
    helpPagePath = adResource.getString("url1");
    try {
      helpPagePath = HelpLinkHelper.createHelpHREF(null, adResource.getString("url1"), getContext().getLocale());
    } catch (Exception e) {
      log.warn("setURLs error " + e.getMessage());
      log.debug(e.getLocalizedMessage(), e);
    }
  }

  /**
   * An organizer cannot be created under a definition node. With no selection, the instanceof test
   * fails, so a null parent is passed to the creator.
   */
  public void createOrganizerMethod()
  {
    AbstractAttributeDefinizerNodeView parent = (AbstractAttributeDefinizerNodeView)attrDefSelector.getFirstSelected();
    if(parent instanceof AttributeDefNodeView)
    {
      DialogFactory.showFormattedErrorDialog(this, adResource.getString("ex07") );
      return;
    }

    // The creator is stored in attrCreator so that newCreator can return it; the boolean argument
    // is the only difference from the definition path, which passes true.
    attrCreator = new AttributeDefinitionCreator(parent, false);
    createAction();
  }

  public void createAttrDefinitionMethod()
  {
    attrCreator = new AttributeDefinitionCreator(attrDefSelector.getFirstSelected(), true);
    createAction();
  }

  /**
   * Returns whichever creator was stored last, or null if neither create method has run yet.
   */
  public BaseCreator newCreator() {
    return attrCreator;
  }

  /**
   * If the editor refuses to stop editing, the action ends before the busy and enabled states
   * change. After that point, every path sets the applet enabled again and clears busy.
   */
  public synchronized void deleteAction() {
    try {
      editor.setEditable(false);
    } catch (ActionAbortedException ex) {
      log.trace(ex.getLocalizedMessage(), ex);
      return;
    }
    setBusy(true);
    IBAUtility.setAppletEnabled(false);

    AbstractAttributeDefinizerNodeView definizerNodeView = (AbstractAttributeDefinizerNodeView)attrDefSelector.getFirstSelected();
    if (definizerNodeView == null) {
      log.debug("Delete Failed: No node selected on tree");
      IBAUtility.setAppletEnabled(true);
      setBusy(false);
     return;
    }
    try {
      String title = adResource.getString("bti1");
      Object[] tobedeleted = {definizerNodeView.getName()};
      String message = WTMessage.getLocalizedMessage(BASE_RESOURCE, "bm06", tobedeleted, getContext().getLocale());
      // The dialog defaults to No, and only an explicit Yes deletes anything.
      if (DialogFactory.showYesNoDialog(this, message, title, DialogFactory.NO_OPTION) == DialogFactory.YES_OPTION) {
        try {
          if (definizerNodeView instanceof AttributeOrgNodeView)
            serviceObject.deleteAttributeOrganizer((AttributeOrgNodeView)definizerNodeView);
          else if (definizerNodeView instanceof AttributeDefNodeView)
           serviceObject.deleteAttributeDefinition((AttributeDefNodeView)definizerNodeView);

          // The node leaves the tree only after the service call returns without an exception, so
          // a failed delete leaves it visible.
          attrDefSelector.removeValue(definizerNodeView);
        } catch(java.rmi.RemoteException ex) {
         Object[] tobedeleted2 = {definizerNodeView.getName(),ex.getLocalizedMessage()};
         // The ex06 message receives the node name and the exception text as its two arguments.
         displayExceptionMessage("ex06", tobedeleted2);
           IBAUtility.setAppletEnabled(true);
           setBusy(false);
        } catch(wt.util.WTException ex) {
           Object[] tobedeleted2 = {definizerNodeView.getName(),ex.getLocalizedMessage()};
           displayExceptionMessage("ex06", tobedeleted2);
           IBAUtility.setAppletEnabled(true);
           setBusy(false);
        }
      }
    } catch(java.util.MissingResourceException e) {
      DialogFactory.showErrorDialog(this, MessageManager.chop(e.getLocalizedMessage()));
    }

    IBAUtility.setAppletEnabled(true);
    setBusy(false);
  }


  /**
   * Synchronized with deleteAction and the other actions, so on one manager an edit cannot overlap
   * a delete.
   */
  public synchronized void editAction() {
    super.editAction();
  }

 /**
   * Override the homeAction of the BaseManager.
   */
  public synchronized void homeAction() {
    super.homeAction();
  }

  /**
   * Override the helpAction of the BaseManager.
   */
  public synchronized void helpAction() {
    super.helpAction();
  }

   /**
    * Command strings match the keys used in selectNotification, and unknown commands are ignored.
    * Cut and paste go straight to the selector without any busy handling.
    */
   class ToolBarListener implements ActionListener {
      public void actionPerformed(ActionEvent event) {
          String action = event.getActionCommand();

          if (log.isDebugEnabled()) {
              log.debug("TOOL BAR ACTION " + action);
         }
          if (action.equals("tt00"))
             createOrganizerMethod();
          else if (action.equals("tt01"))
             createAttrDefinitionMethod();
          else if (action.equals("btt1"))
             deleteAction();
          else if (action.equals("btt2"))
             editAction();
          else if (action.equals("btt3"))
            attrDefSelector.cut();
          else if (action.equals("btt5"))
            attrDefSelector.paste();
          else if (action.equals("btt6"))
             homeAction();
          else if (action.equals("btt7"))
             helpAction();
     }
   }

   public void selectNotification() {
        if (toolBarPanel == null) {
        return;
        }
        Object selectedNode = attrDefSelector.getFirstSelected();
        if (log.isDebugEnabled()) {
            log.debug("selectedNode from AttrDefManager: " + selectedNode);
        }
        // With nothing selected, only organizer creation is offered, plus paste when the selector
        // holds a cut node.
        if (selectedNode == null) {
       toolBar.setEnabled("tt00", true);
       toolBar.setEnabled("tt01", false);
       toolBar.setEnabled("btt1", false);
       toolBar.setEnabled("btt2", false);
               toolBar.setEnabled("btt3", false);
          if(attrDefSelector.hasCachedNode())
          toolBar.setEnabled("btt5", true);
          else
          toolBar.setEnabled("btt5", false);

      } else {
        // An organizer enables every action; paste still depends on there being a cut node.
        if (selectedNode instanceof AttributeOrgNodeView) {
          toolBar.setEnabled("tt00", true);
          toolBar.setEnabled("tt01", true);
          toolBar.setEnabled("btt1", true);
          toolBar.setEnabled("btt2", true);
                  toolBar.setEnabled("btt3", true);
           if(attrDefSelector.hasCachedNode())
           toolBar.setEnabled("btt5", true);
           else
           toolBar.setEnabled("btt5", false);
        } else if (selectedNode instanceof AttributeDefNodeView) {
          // A definition node cannot hold children, so both create buttons and paste are disabled
          // whatever the cut cache holds.
          toolBar.setEnabled("tt00", false);
          toolBar.setEnabled("tt01", false);
          toolBar.setEnabled("btt5", false);
          toolBar.setEnabled("btt1", true);
          toolBar.setEnabled("btt2", true);
           toolBar.setEnabled("btt3", true);
           toolBar.setEnabled("btt5", false);
        }
      }
   }

  /**
   * The code selects a pattern from adResource, fills it with codeString, shortens the text with
   * MessageManager.chop and shows it in an error dialog.
   */
  private void displayExceptionMessage(String code, Object[] codeString) {
    DialogFactory.showFormattedErrorDialog(this, MessageManager.chop(MessageManager.getLocalizedMessage(adResource, code, codeString)));
   }

  public static String getDomainName()
  {
     return domainName;
  }

  /**
   * Unlike the constructor, this setter stores the value as given, without trimming trailing dots.
   */
  public static void setDomainName( String domainName )
  {
        AttributeDefinitionManager.domainName = domainName;
  }
  public static boolean isIs_ptc_domain() {
     return is_ptc_domain;
  }
  /**
   * This flag is static and is only stored and returned here.
   */
  public static void setIs_ptc_domain(boolean item_ptc_domain) {
      is_ptc_domain= item_ptc_domain ;
  }
}

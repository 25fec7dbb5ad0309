// Stand-in for the platform's base of the admin manager panels: tool bar, selector and editor side by side, with create, edit, home and help actions.
package wt.clients.widgets;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import wt.util.WTContext;

public abstract class BaseManager extends JPanel {

    private static final long serialVersionUID = 1L;

    protected ResourceBundle resource;
    protected String homePagePath;
    protected String helpPagePath;
    protected ToolBarPanel toolBar;
    protected DefaultTreeNodeSelector selector;
    protected BaseEditor editor;
    /** Whether the tool bar's buttons follow the selection (false once a subclass disabled them for good). */
    protected boolean tbbenable = true;

    private final StatusBar statusBar = new StatusBar();
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private String title;

    public BaseManager(String title) {
        super(new BorderLayout());
        this.title = title;
        initResource();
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

    /** The creator of the object the create action makes, or null. */
    public abstract BaseCreator newCreator();

    /** Called when the selection changes, to set the tool bar's buttons. */
    public void selectNotification() {
    }

    protected void setComponents(ToolBarPanel toolBar, DefaultTreeNodeSelector selector, BaseEditor editor) {
        this.toolBar = toolBar;
        this.selector = selector;
        this.editor = editor;
        split.setLeftComponent(selector);
        split.setRightComponent(editor);
        selector.setPreferredSize(new java.awt.Dimension(220, selector.getPreferredSize().height));
        add(toolBar, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    /** Ends editing (saving) and shows the selected object in the editor, and sets the tool bar. */
    protected SelectorListener newDefaultSelectorListener() {
        return event -> {
            if (editor != null) {
                try {
                    editor.setEditable(false);
                } catch (ActionAbortedException e) {
                    statusBar.push(e.getLocalizedMessage());
                }
                editor.setObject(event.getValue());
                split.setRightComponent(editor);
            }
            selectNotification();
        };
    }

    /** Shows the object the editor shows (a saved one too) in the selector's tree. */
    protected PropertyChangeListener newDefaultEditorListener() {
        return event -> {
            if (selector != null && "object".equals(event.getPropertyName())) {
                selector.updateValue(event.getNewValue());
            }
        };
    }

    /** Shows the creator in place of the editor: its OK saves the new object and shows it selected in the tree, its Cancel shows the editor again. */
    public synchronized void createAction() {
        BaseCreator creator = newCreator();
        if (creator != null) {
            creator.addActionListener(event -> {
                if ("OK".equals(event.getActionCommand())) {
                    try {
                        selector.addValue(creator.save());
                    } catch (Exception e) {
                        DialogFactory.showErrorDialog(this, MessageManager.chop(String.valueOf(e.getLocalizedMessage())));
                        return;
                    }
                }
                split.setRightComponent(editor);
            });
            split.setRightComponent(creator);
            statusBar.push(title);
        }
    }

    /** Makes the editor editable. */
    public synchronized void editAction() {
        try {
            editor.setEditable(true);
        } catch (ActionAbortedException e) {
            statusBar.push(e.getLocalizedMessage());
        }
    }

    public synchronized void homeAction() {
        statusBar.push(homePagePath);
    }

    public synchronized void helpAction() {
        statusBar.push(helpPagePath);
    }

    public void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

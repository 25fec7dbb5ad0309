// Stand-in for the platform's base of the editor panels of the admin managers: shows the selected object, editable or not; ending editing saves it.
package wt.clients.widgets;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BaseEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea();
    private final JButton saveButton = new JButton("Save");
    private Object object;
    private boolean editable;

    public BaseEditor() {
        super(new BorderLayout());
        text.setEditable(false);
        add(text, BorderLayout.CENTER);
        saveButton.setEnabled(false);
        saveButton.addActionListener(event -> {
            try {
                setEditable(false);
            } catch (ActionAbortedException e) {
                DialogFactory.showErrorDialog(this, e.getLocalizedMessage());
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(saveButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Shows the subclass's fields in place of the object's text. */
    protected void setFields(java.awt.Component fields) {
        remove(text);
        add(fields, BorderLayout.NORTH);
    }

    public Object getObject() {
        return object;
    }

    /** Shows the object; listeners hear of every object shown, a saved one too. */
    public void setObject(Object object) {
        this.object = object;
        text.setText(object == null ? "" : object.toString());
        firePropertyChange("object", null, object);
    }

    /** Starts or ends editing; ending it saves the changes and shows the saved object, and a failed save keeps editing. */
    public void setEditable(boolean editable) throws ActionAbortedException {
        if (this.editable && !editable) {
            Object saved;
            try {
                saved = save();
            } catch (ActionAbortedException e) {
                throw e;
            } catch (Exception e) {
                throw new ActionAbortedException(e.getLocalizedMessage());
            }
            this.editable = false;
            setObject(saved);
        }
        this.editable = editable;
        text.setEditable(editable);
        saveButton.setEnabled(editable);
    }

    /** Saves the changes made while editing; returns the saved object. */
    protected Object save() throws Exception {
        return object;
    }

    public void addEditorListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }
}

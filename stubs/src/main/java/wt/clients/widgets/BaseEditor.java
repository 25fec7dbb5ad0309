// Stand-in for the platform's base of the editor panels of the admin managers: shows the selected object, editable or not.
package wt.clients.widgets;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BaseEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea();
    private Object object;

    public BaseEditor() {
        super(new BorderLayout());
        text.setEditable(false);
        add(text, BorderLayout.CENTER);
    }

    public void setObject(Object object) {
        Object old = this.object;
        this.object = object;
        text.setText(object == null ? "" : object.toString());
        firePropertyChange("object", old, object);
    }

    public void setEditable(boolean editable) throws ActionAbortedException {
        text.setEditable(editable);
    }

    public void addEditorListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }
}

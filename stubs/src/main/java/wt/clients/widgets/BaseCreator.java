// Stand-in for the platform's base of the creator panels that an admin manager shows to make a new object.
package wt.clients.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BaseCreator extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");

    /** Subclasses put their fields at the top; OK and Cancel are at the bottom. */
    public BaseCreator() {
        super(new BorderLayout());
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Makes the new object from the fields and saves it; returns it. */
    public Object save() throws Exception {
        return null;
    }

    /** Listens to OK and Cancel (action commands "OK" and "Cancel"). */
    public void addActionListener(ActionListener listener) {
        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
    }

    public JButton getOKButton() {
        return okButton;
    }
}

// Stand-in for the platform's status bar of the admin clients: shows the latest message pushed.
package wt.clients.widgets;

import javax.swing.JLabel;

public class StatusBar extends JLabel {

    private static final long serialVersionUID = 1L;

    public void push(String message) {
        setText(message);
    }

    public void clear() {
        setText(" ");
    }
}

// Stand-in for the platform's status bar of the admin clients: shows the latest of the messages pushed.
package wt.clients.widgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class StatusBar extends JLabel {

    private static final long serialVersionUID = 1L;

    private final List<String> messages = new ArrayList<>();

    public void push(String message) {
        messages.add(message);
        setText(message);
    }

    public void clear() {
        messages.clear();
        setText(" ");
    }

    public List<String> getMessages() {
        return messages;
    }
}

// Stand-in for the platform's tool bar panel of the admin managers: buttons known by their action command.
package wt.clients.widgets;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class ToolBarPanel extends JToolBar {

    private static final long serialVersionUID = 1L;

    private final Map<String, JButton> buttons = new LinkedHashMap<>();

    /** Adds a button that sends the command to the panel's action listeners. */
    protected void addButton(String command, String label) {
        JButton button = new JButton(label);
        button.setActionCommand(command);
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            button.addActionListener(listener);
        }
        buttons.put(command, button);
        add(button);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
        for (JButton button : buttons.values()) {
            button.addActionListener(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
        for (JButton button : buttons.values()) {
            button.removeActionListener(listener);
        }
    }

    public void setEnabled(String command, boolean enabled) {
        JButton button = buttons.get(command);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public boolean isEnabled(String command) {
        JButton button = buttons.get(command);
        return button != null && button.isEnabled();
    }

    public void addSeparator(Dimension size) {
        super.addSeparator(size);
    }

    public void addLabel(JLabel label) {
        add(label);
    }

    public void addComboBox(JComboBox<?> comboBox) {
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            comboBox.addActionListener(listener);
        }
        add(comboBox);
    }
}

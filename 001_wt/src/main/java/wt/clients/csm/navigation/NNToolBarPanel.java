package wt.clients.csm.navigation;

import java.util.ResourceBundle;

import wt.clients.widgets.ToolBarPanel;

/**
 * The tool bar of the navigation node manager. Each button sends its resource key as the action
 * command, which the manager's ToolBarListener dispatches on.
 */
@SuppressWarnings("serial")
class NNToolBarPanel extends ToolBarPanel {

    private static final String[] COMMANDS = { "btt0", "btt1", "btt2", "btt3", "btt4", "btt5", "tt1", "btt6", "btt7" };

    NNToolBarPanel() {
        ResourceBundle rb = ResourceBundle.getBundle("wt.clients.csm.navigation.NavigationRB");
        for (String command : COMMANDS) {
            addButton(command, rb.getString(command));
        }
    }
}

package wt.clients.iba.definition;

import java.util.ResourceBundle;

import wt.clients.widgets.ToolBarPanel;

/**
 * The tool bar of the attribute definition manager. Each button sends its resource key as the
 * action command, which the manager's ToolBarListener dispatches on.
 */
@SuppressWarnings("serial")
class AttrToolBarPanel extends ToolBarPanel {

    private static final String[] COMMANDS = { "tt00", "tt01", "btt1", "btt2", "btt3", "btt5", "btt6", "btt7" };

    AttrToolBarPanel() {
        ResourceBundle rb = ResourceBundle.getBundle("wt.clients.iba.definition.DefinitionRB");
        for (String command : COMMANDS) {
            addButton(command, rb.getString(command));
        }
    }
}

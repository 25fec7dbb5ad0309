// Stand-in for the platform's controlled clipboard actions: installs cut, copy and paste into the Swing text components' action maps.
package wt.security;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

public class WTTransferAction {

    private static final String[] MAPS = { "TextField.actionMap", "TextArea.actionMap", "TextPane.actionMap",
            "EditorPane.actionMap", "PasswordField.actionMap", "FormattedTextField.actionMap" };

    public static void installActions() {
        Action[] actions = { TransferHandler.getCutAction(), TransferHandler.getCopyAction(), TransferHandler.getPasteAction() };
        for (String name : MAPS) {
            Object map = UIManager.get(name);
            if (map instanceof ActionMap) {
                for (Action action : actions) {
                    ((ActionMap) map).put(action.getValue(Action.NAME), action);
                }
            }
        }
    }
}

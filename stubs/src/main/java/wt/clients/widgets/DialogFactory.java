// Stand-in for the platform's dialog factory of the admin clients, over JOptionPane (headless: the message goes to stderr and the default answer is taken).
package wt.clients.widgets;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class DialogFactory {

    public static final int YES_OPTION = JOptionPane.YES_OPTION;
    public static final int NO_OPTION = JOptionPane.NO_OPTION;

    public static void showErrorDialog(Component parent, String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void showFormattedErrorDialog(Component parent, String message) {
        showErrorDialog(parent, message);
    }

    public static int showYesNoDialog(Component parent, String message, String title, int defaultOption) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
            return defaultOption;
        }
        Object[] options = { "Yes", "No" };
        int answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[defaultOption == YES_OPTION ? 0 : 1]);
        return answer == 0 ? YES_OPTION : NO_OPTION;
    }
}

package wt.clients.filevault;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * The file vault administration windows' shared placing.
 */
public class AdminAddVault {

    /** Centres the window on the screen. */
    public static void setDisplayLocation(Frame frame) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = frame.getSize();
        frame.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }
}

package wt.clients.checker;

import java.applet.Applet;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Installs the platform's Swing look and feel, except on the Windows Java versions listed as buggy,
 * which keep the cross-platform one.
 *
 */
final class SwingLookAndFeelSetter {

	private static String[] buggyWindowsJavaVersions = new String[0];

	static void setBuggyWindowsJavaVersions(String[] versions) {
		buggyWindowsJavaVersions = versions;
	}

	/**
	 * @return true when the look and feel was installed
	 */
	static boolean setLookAndFeel(Applet applet) {
		String name = UIManager.getSystemLookAndFeelClassName();
		if (System.getProperty("os.name", "").startsWith("Windows")) {
			String version = System.getProperty("java.version");
			for (String buggy : buggyWindowsJavaVersions) {
				if (version.startsWith(buggy)) {
					name = UIManager.getCrossPlatformLookAndFeelClassName();
				}
			}
		}
		try {
			UIManager.setLookAndFeel(name);
		} catch (Exception x) {
			return false;
		}
		if (applet != null) {
			SwingUtilities.updateComponentTreeUI(applet);
		}
		return true;
	}
}

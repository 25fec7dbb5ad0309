package wt.clients.checker;

import java.awt.EventQueue;

import wt.security.WTTransferAction;

/**
 * Client-side look and feel initialization and error handler.
 *
 */
public final class LookAndFeelChecker extends Checkable {

	/**
	 * @see Checkable#configureClient(boolean)
	 */
	@Override
	public void configureClient(boolean hasRan) {
		// set buggy versions
		String bugs = properties.getProperty("buggyWindowsJavaVersions");
		if (bugs != null) {
			bugs = bugs.trim();
			if (bugs.length() > 0) {
				SwingLookAndFeelSetter.setBuggyWindowsJavaVersions(bugs.split("\\s+"));
			}
		}

		// install look and feel
		boolean installed = SwingLookAndFeelSetter.setLookAndFeel(applet);
		if (isVerbose()) {
			logMessage(installed ? "Swing look-and-feel successfully installed" : "Failed to install Swing look-and-feel");
		}

		// install WTTransferAction for controlled clipboard operation
		try {
			WTTransferAction.installActions();
		} catch (Exception x) {
			handleWTTransferActionInstallFailure(x);
		}
	}

	private void handleWTTransferActionInstallFailure(Exception x) {
		// retry the installation later in the AWT event dispatch thread
		logMessage("WTTransferAction.installActions() failed; will retry in AWT event dispatch thread");
		logException(x);
		EventQueue.invokeLater(WTTransferAction::installActions);
	}

}

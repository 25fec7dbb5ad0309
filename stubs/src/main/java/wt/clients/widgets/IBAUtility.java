// Stand-in for the platform's helpers of the attribute (IBA) clients.
package wt.clients.widgets;

public class IBAUtility {

    /** The text without its trailing line breaks. */
    public static String chop(String text) {
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Enables or disables every window of the client while an action runs. */
    public static void setAppletEnabled(boolean enabled) {
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                window.setEnabled(enabled);
            }
        }
    }

    /** The frame holding the component, or null. */
    public static java.awt.Frame getParentFrame(java.awt.Component component) {
        return (java.awt.Frame) javax.swing.SwingUtilities.getAncestorOfClass(java.awt.Frame.class, component);
    }

    /** Whether both stand for the same saved object. */
    public static boolean isEquivalent(wt.lite.AbstractLiteObject one, wt.lite.AbstractLiteObject other) {
        return one != null && one.isPersistedObjectEqual(other);
    }
}

// Stand-in for the platform's help system of a non-frame client: descriptions from its bundle, pages under the code base shown through the applet context.
package wt.help;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NFHelpSystem implements HelpSystem {

    private final String name;
    private final AppletContext appletContext;
    private final URL codeBase;
    private final String helpDirectory;
    private final ResourceBundle resources;

    public NFHelpSystem(String name, AppletContext appletContext, URL codeBase, String helpDirectory, ResourceBundle resources) {
        this.name = name;
        this.appletContext = appletContext;
        this.codeBase = codeBase;
        this.helpDirectory = helpDirectory;
        this.resources = resources;
    }

    /** codebase/helpDirectory/name/key.html, in the applet context's "help" window; printed without one. */
    public void showHelp(String key) {
        try {
            URL page = new URL(codeBase, helpDirectory + "/" + name + "/" + key + ".html");
            if (appletContext != null) {
                appletContext.showDocument(page, "help");
            } else {
                System.out.println("Help: " + page);
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getDescription(String key) {
        try {
            return resources.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}

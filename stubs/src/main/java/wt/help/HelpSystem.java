// Stand-in for the platform's online help system of a client.
package wt.help;

public interface HelpSystem {

    /** Shows the help page of the key. */
    void showHelp(String key);

    /** The short description of a help key, or null. */
    String getDescription(String key);
}

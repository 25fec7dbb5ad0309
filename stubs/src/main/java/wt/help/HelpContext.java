// Stand-in for the platform's help context of a window: the help keys of its components.
package wt.help;

import java.awt.Component;
import java.beans.PropertyChangeListener;

public interface HelpContext {

    void addComponentHelp(Component component, String key);

    void addPropertyChangeListener(PropertyChangeListener listener);

    /** Stops watching the components. */
    void stopIt();
}

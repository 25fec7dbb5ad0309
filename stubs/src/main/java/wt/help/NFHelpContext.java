// Stand-in for the platform's help context of a non-frame client: when the mouse enters a component, the "HelpContext.toolDescription" property changes to its description.
package wt.help;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

public class NFHelpContext implements HelpContext {

    private final HelpSystem helpSystem;
    private final String contextKey;
    private final PropertyChangeSupport changes;
    private final Map<Component, MouseAdapter> watched = new LinkedHashMap<>();
    private String toolDescription;

    public NFHelpContext(Component owner, HelpSystem helpSystem, String contextKey) {
        this.helpSystem = helpSystem;
        this.contextKey = contextKey;
        this.changes = new PropertyChangeSupport(owner);
    }

    public void addComponentHelp(Component component, final String key) {
        MouseAdapter adapter = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                describe(helpSystem.getDescription(contextKey + "." + key));
            }

            public void mouseExited(MouseEvent e) {
                describe("");
            }
        };
        component.addMouseListener(adapter);
        watched.put(component, adapter);
    }

    private void describe(String description) {
        String old = toolDescription;
        toolDescription = description;
        changes.firePropertyChange("HelpContext.toolDescription", old, description);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void stopIt() {
        for (Map.Entry<Component, MouseAdapter> e : watched.entrySet()) {
            e.getKey().removeMouseListener(e.getValue());
        }
        watched.clear();
    }
}

package wt.clients.csm.navigation;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import wt.clients.csm.widgets.ControlManagerPanel;
import wt.clients.iba.definition.AttributeDefinitionManager;
import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.navigation.litenavigation.AbstractNavStructView;
import wt.csm.navigation.litenavigation.AbstractNavigationView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.csm.navigation.service.NavigationHelper;
import wt.util.WTException;

/**
 * An example start of the two managers, each in a frame, on the services started in this process
 * (the store starts empty): the navigation node manager on a new structure of independent nodes,
 * named by the first argument (else "Demo"), and the attribute definition manager.
 */
public class ManagerFrames {

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Demo";
        NavStructListView listView = createStructure(name);
        SwingUtilities.invokeAndWait(() -> {
            show("Navigation Nodes: " + name, new NavigationNodeManager(new ControlManagerPanel(listView, "SI", "Imperial")), 0);
            show("Attribute Definitions", new AttributeDefinitionManager(), 1);
        });
    }

    /** Keeps a new navigation structure of independent nodes; returns its list view. */
    static NavStructListView createStructure(String name) throws WTException, RemoteException {
        AbstractNavStructView structure = NavigationHelper.service.createNavigationStructure(new AbstractNavStructView(0, null, name, null) {
            public String getLocalizedDisplayString() {
                return getName();
            }

            public AbstractNavigationView toNavStructListView() throws CSMClassificationNavigationException {
                return new NavStructListView(getUpdateCount(), getObjectID(), getName());
            }
        });
        return (NavStructListView)structure.toNavStructListView();
    }

    private static void show(String title, JPanel manager, int index) {
        Frame frame = new Frame(title);
        frame.add(manager);
        frame.setBounds(20 + index * 60, 20 + index * 500, 760, 440);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}

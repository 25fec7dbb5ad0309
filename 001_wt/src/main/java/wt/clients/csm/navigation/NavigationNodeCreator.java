package wt.clients.csm.navigation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import wt.clients.widgets.BaseCreator;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.util.WTException;

/**
 * The creator panel of the navigation node manager, for a new node of the structure under the
 * node selected when the create button was pressed (null or the structure's name: at the top).
 */
@SuppressWarnings("serial")
class NavigationNodeCreator extends BaseCreator {

    final NavigationNodeManager manager;
    final NavStructListView structure;
    final Object parent;

    /** The new node's name. */
    final JTextField name = new JTextField();

    NavigationNodeCreator(NavigationNodeManager manager, NavStructListView structure, Object parent) {
        this.manager = manager;
        this.structure = structure;
        this.parent = parent;
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(new JLabel(NavigationNodeManager.nnResource.getString("la03")));
        fields.add(new JLabel(parent instanceof AbstractNodeNodeView ? ((AbstractNodeNodeView)parent).getName() : structure.getName()));
        fields.add(new JLabel(NavigationNodeManager.nnResource.getString("la02")));
        fields.add(name);
        add(fields, BorderLayout.NORTH);
    }

    /** Keeps a new independent node of that name under the parent; returns it. */
    public Object save() throws WTException, RemoteException {
        IndependentNodeNodeView node = new IndependentNodeNodeView(0, null, name.getText(),
                parent instanceof AbstractNodeNodeView ? ((AbstractNodeNodeView)parent).getObjectID() : null);
        return manager.serviceObject.createNavigationNode(structure, node);
    }
}

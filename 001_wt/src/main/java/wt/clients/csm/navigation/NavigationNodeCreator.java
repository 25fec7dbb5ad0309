package wt.clients.csm.navigation;

import wt.clients.widgets.BaseCreator;
import wt.csm.navigation.litenavigation.NavStructListView;

/**
 * The creator panel of the navigation node manager, for a new node of the structure under the
 * node selected when the create button was pressed (null or the structure's name: at the top).
 */
@SuppressWarnings("serial")
class NavigationNodeCreator extends BaseCreator {

    final NavigationNodeManager manager;
    final NavStructListView structure;
    final Object parent;

    NavigationNodeCreator(NavigationNodeManager manager, NavStructListView structure, Object parent) {
        this.manager = manager;
        this.structure = structure;
        this.parent = parent;
    }
}

package wt.clients.csm.navigation;

/**
 * The manager of the navigation structures; the node manager sizes its measurement system combo
 * box like this manager's.
 */
class NavigationStructureManager {

    /** Width of the measurement system combo boxes. */
    static final int COMBOBOX_WIDTH = 120;
}

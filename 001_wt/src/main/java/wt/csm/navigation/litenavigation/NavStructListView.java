package wt.csm.navigation.litenavigation;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;

/**
 * Lite list entry of a navigation structure: its identity and name, as the structure lists show it.
 */
public class NavStructListView extends AbstractNavigationView {

	static final long serialVersionUID = 1;

	public NavStructListView() {
		super();
	}

	public NavStructListView(int key, ObjectIdentifier oid, String name) throws CSMClassificationNavigationException {
		super(key, oid, name);
	}
}

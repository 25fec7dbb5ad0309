package wt.csm.navigation.litenavigation;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;

/**
 * Lite view of a classification node shown in a navigation structure.
 */
public class ClassificationNodeNodeView extends AbstractNodeNodeView {

	static final long serialVersionUID = 1;

	public ClassificationNodeNodeView() {
		super();
	}

	public ClassificationNodeNodeView(int key, ObjectIdentifier oid, String name, ObjectIdentifier parentID)
			throws CSMClassificationNavigationException {
		super(key, oid, name, parentID);
	}
}

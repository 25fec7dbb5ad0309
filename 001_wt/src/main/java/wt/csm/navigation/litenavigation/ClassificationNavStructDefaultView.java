package wt.csm.navigation.litenavigation;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;

/**
 * Default view of a classification navigation structure, whose nodes are classification nodes
 * that the node manager shows but does not create, move or delete.
 */
public class ClassificationNavStructDefaultView extends AbstractNavStructView {

	static final long serialVersionUID = 1;

	public ClassificationNavStructDefaultView() {
		super();
	}

	public ClassificationNavStructDefaultView(int key, ObjectIdentifier oid, String name,
			DirectQueryTargetDefaultView theDirectQueryTargetDefaultView) throws CSMClassificationNavigationException {
		super(key, oid, name, theDirectQueryTargetDefaultView);
	}

	public String getLocalizedDisplayString() {
		return getName();
	}

	public AbstractNavigationView toNavStructListView() throws CSMClassificationNavigationException {
		return new NavStructListView(getUpdateCount(), getObjectID(), getName());
	}
}

package wt.csm.navigation.litenavigation;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;

/**
 * Lite view of an independent node of a navigation structure: one the users create, move, copy
 * and delete in the node manager.
 */
public class IndependentNodeNodeView extends AbstractNodeNodeView {

	static final long serialVersionUID = 1;

	public IndependentNodeNodeView() {
		super();
	}

	public IndependentNodeNodeView(int key, ObjectIdentifier oid, String name, ObjectIdentifier parentID)
			throws CSMClassificationNavigationException {
		super(key, oid, name, parentID);
	}

	/** Puts the node under the parent (null: at the top of its structure). */
	public void setParent(IndependentNodeNodeView parent) {
		setParentID(parent == null ? null : parent.getObjectID());
	}
}

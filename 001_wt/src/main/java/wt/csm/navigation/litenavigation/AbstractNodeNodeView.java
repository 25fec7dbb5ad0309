package wt.csm.navigation.litenavigation;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;

/**
 * Lite view of a node of a navigation structure, known by its parent node's identifier (null for
 * a top-level node).
 */
public abstract class AbstractNodeNodeView extends AbstractNavigationView {

	static final long serialVersionUID = 1;

	private ObjectIdentifier parentID;

	public AbstractNodeNodeView() {
		super();
	}

	public AbstractNodeNodeView(int key, ObjectIdentifier oid, String name, ObjectIdentifier parentID)
			throws CSMClassificationNavigationException {
		super(key, oid, name);
		this.parentID = parentID;
	}

	public ObjectIdentifier getParentID() {
		return parentID;
	}

	protected void setParentID(ObjectIdentifier parentID) {
		this.parentID = parentID;
	}

	/** A top-level node of its structure. */
	public boolean isRoot() {
		return parentID == null;
	}

	public boolean isParentOf(AbstractNodeNodeView child) {
		return child.parentID != null && child.parentID.equals(getObjectID());
	}
}

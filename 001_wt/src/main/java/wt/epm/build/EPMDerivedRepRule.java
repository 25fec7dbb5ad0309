package wt.epm.build;

import wt.fc.ObjectToObjectLink;

/**
 * The rule from a CAD document (buildSource, role A) to a document derived from it as a
 * representation (buildTarget, role B); uniqueID is carried by the histories it makes.
 */
public class EPMDerivedRepRule extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String BUILD_SOURCE_ROLE = "buildSource";

	public static final String BUILD_TARGET_ROLE = "buildTarget";

	private long uniqueID;

	public long getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}
}

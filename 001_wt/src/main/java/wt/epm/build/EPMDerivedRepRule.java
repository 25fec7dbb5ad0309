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

	/** Whether the target is derived directly from the source, not through another representation. */
	private boolean direct;

	public static EPMDerivedRepRule newEPMDerivedRepRule(wt.fc.Persistable source, wt.fc.Persistable target, boolean direct)
			throws wt.util.WTException {
		EPMDerivedRepRule rule = new EPMDerivedRepRule();
		rule.initialize(source, target);
		rule.direct = direct;
		return rule;
	}

	public boolean isDirect() {
		return direct;
	}

	public wt.fc.Persistable getBuildSource() {
		return getRoleAObject();
	}

	public wt.fc.Persistable getBuildTarget() {
		return getRoleBObject();
	}

	public void setBuildSource(wt.fc.Persistable source) throws wt.util.WTPropertyVetoException {
		setRoleAObject(source);
	}

	public void setBuildTarget(wt.fc.Persistable target) throws wt.util.WTPropertyVetoException {
		setRoleBObject(target);
	}

	public long getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(long uniqueID) throws wt.util.WTPropertyVetoException {
		this.uniqueID = uniqueID;
	}
}

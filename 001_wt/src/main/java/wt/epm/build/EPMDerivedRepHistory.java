package wt.epm.build;

import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;

/**
 * Records that a derived representation iteration (built, role A) was made from a CAD document
 * iteration (builtBy, role B) by the derived-representation rule with buildRuleID.
 */
public class EPMDerivedRepHistory extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String BUILT_ROLE = "built";

	public static final String BUILT_BY_ROLE = "builtBy";

	private long buildRuleID;

	/** The name of the representation in the document it was built from. */
	private String asStoredName;

	/** Whether it was built directly from the document rather than through an assembly. */
	private boolean direct;

	/** The history of a representation built from builtBy by the rule with buildRuleID. */
	public static EPMDerivedRepHistory newEPMDerivedRepHistory(Persistable builtBy, Persistable built, long buildRuleID,
			boolean direct, String asStoredName) {
		EPMDerivedRepHistory history = new EPMDerivedRepHistory();
		history.setRoleAObject(built);
		history.setRoleBObject(builtBy);
		history.buildRuleID = buildRuleID;
		history.direct = direct;
		history.asStoredName = asStoredName;
		return history;
	}

	public void setBuildRuleID(long buildRuleID) {
		this.buildRuleID = buildRuleID;
	}

	public long getBuildRuleID() {
		return buildRuleID;
	}

	public Persistable getBuilt() {
		return getRoleAObject();
	}

	public Persistable getBuiltBy() {
		return getRoleBObject();
	}

	public String getAsStoredName() {
		return asStoredName;
	}

	public boolean isDirect() {
		return direct;
	}
}

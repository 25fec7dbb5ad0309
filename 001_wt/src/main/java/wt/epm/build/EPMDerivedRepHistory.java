package wt.epm.build;

import wt.fc.ObjectToObjectLink;

/**
 * Records that a derived representation iteration (built, role A) was made from a CAD document
 * iteration (builtBy, role B) by the derived-representation rule with buildRuleID.
 */
public class EPMDerivedRepHistory extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String BUILT_ROLE = "built";

	public static final String BUILT_BY_ROLE = "builtBy";

	private long buildRuleID;

	public long getBuildRuleID() {
		return buildRuleID;
	}
}

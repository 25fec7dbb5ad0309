package wt.build;

import wt.fc.BinaryLink;

/**
 * A link recording that a target iteration ("built", role B) was built from a source iteration
 * ("builtBy", role A).
 */
public interface BuildHistory extends BinaryLink {

	String BUILT_BY_ROLE = "builtBy";

	String BUILT_ROLE = "built";

	BuildTarget getBuilt();

	BuildSource getBuiltBy();

	/** Points the history at another source iteration (a new version of the one it was built from). */
	default void setBuiltBy(BuildSource builtBy) {
		setRoleAObject(builtBy);
	}
}

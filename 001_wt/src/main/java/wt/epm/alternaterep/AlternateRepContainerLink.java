package wt.epm.alternaterep;

import wt.fc.ObjectToObjectLink;

/**
 * Links the container of an alternate representation (container, role A) to the representation
 * (contains, role B).
 */
public class AlternateRepContainerLink extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String CONTAINER_ROLE = "container";

	public static final String CONTAINS_ROLE = "contains";

	public AlternateRepresentation getContains() {
		return (AlternateRepresentation) getRoleBObject();
	}
}

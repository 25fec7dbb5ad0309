package wt.epm.alternaterep;

import wt.fc.WTObject;

/**
 * An alternate (simplified) representation of a CAD document; its definition and result rules
 * refer to it.
 */
public class AlternateRepresentation extends WTObject {

	private static final long serialVersionUID = 1L;
}

package wt.epm.alternaterep;

import wt.fc.Persistable;

/**
 * An object that holds alternate representations (a CAD document).
 */
public interface AlternateRepContainer extends Persistable {
}

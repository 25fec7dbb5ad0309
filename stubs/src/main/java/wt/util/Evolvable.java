// Stand-in for the platform's marker of a class whose serialized layout may evolve between versions.
package wt.util;

import java.io.Externalizable;

public interface Evolvable extends Externalizable {
}

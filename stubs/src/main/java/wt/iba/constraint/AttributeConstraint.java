// Stand-in for the platform's constraint on an attribute of a container.
package wt.iba.constraint;

import java.io.Serializable;

public interface AttributeConstraint extends Serializable {
}

// Stand-in for the platform's group of constraints that apply to the attributes of one holder.
package wt.iba.constraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConstraintGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<AttributeConstraint> constraints = new ArrayList<>();

    public void addConstraint(AttributeConstraint constraint) {
        constraints.add(constraint);
    }
}

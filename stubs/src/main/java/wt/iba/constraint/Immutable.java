// Stand-in for the platform's constraint that keeps attribute values from being changed or deleted once set.
package wt.iba.constraint;

import wt.iba.value.AttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;

public class Immutable extends ValueMutabilityConstraint {

    private static final long serialVersionUID = 1L;

    public static Immutable newImmutable() {
        return new Immutable();
    }

    @Override
    public boolean isUpdateValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return false;
    }

    @Override
    public boolean isDeleteValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return false;
    }
}

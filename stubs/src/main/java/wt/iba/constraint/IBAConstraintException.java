// Stand-in for the platform's exception of a violated attribute constraint.
package wt.iba.constraint;

import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTException;

public class IBAConstraintException extends WTException {

    private static final long serialVersionUID = 1L;

    public IBAConstraintException(String message) {
        super(message);
    }

    public IBAConstraintException(Throwable cause) {
        super(cause);
    }

    public IBAConstraintException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }

    private AbstractValueView value;
    private AttributeConstraint constraint;

    /** The value that broke the constraint. */
    public AbstractValueView getValue() {
        return value;
    }

    public void setValue(AbstractValueView value) {
        this.value = value;
    }

    /** The constraint broken. */
    public AttributeConstraint getConstraint() {
        return constraint;
    }

    public void setConstraint(AttributeConstraint constraint) {
        this.constraint = constraint;
    }
}

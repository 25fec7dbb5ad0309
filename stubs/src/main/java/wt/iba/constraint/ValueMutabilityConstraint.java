// Stand-in for the platform's constraint on whether attribute values may be created, changed or deleted.
package wt.iba.constraint;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import wt.iba.value.AttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;

public class ValueMutabilityConstraint implements ValueConstraint, Externalizable {

    private static final long serialVersionUID = 1L;

    /** Whether new values may be created. */
    private boolean creatable = true;

    public boolean isCreatable() {
        return creatable;
    }

    protected void setCreatable(boolean creatable) {
        this.creatable = creatable;
    }

    public String getShortDescription(Locale locale) {
        return getClass().getSimpleName();
    }

    public String getLongDescription(Locale locale) {
        return getShortDescription(locale);
    }

    public String getDisplayName(Locale locale) {
        return getShortDescription(locale);
    }

    public boolean isAddValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return creatable;
    }

    public boolean isUpdateValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return true;
    }

    public boolean isDeleteValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return true;
    }

    public boolean isValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        return true;
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeBoolean(creatable);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        creatable = input.readBoolean();
    }

    /** Reads this class's state for a subclass whose own version did not match; true when read. */
    protected boolean readVersion(ValueMutabilityConstraint thisObj, ObjectInput input, long readExtVersionUID,
            boolean skipSuper, boolean strict) throws IOException, ClassNotFoundException {
        readExternal(input);
        return true;
    }
}

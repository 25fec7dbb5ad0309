// Stand-in for the platform's base of the factories that give the constraint group of an attribute holder.
package wt.iba.constraint;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.iba.value.IBAHolder;

public abstract class AbstractConstraintGroupFactory implements Externalizable {

    private static final long serialVersionUID = 1L;

    public abstract ConstraintGroup getConstraintGroup(IBAHolder holder, Object data) throws IBAConstraintException;

    public void writeExternal(ObjectOutput output) throws IOException {
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    }

    protected boolean readVersion(AbstractConstraintGroupFactory thisObj, ObjectInput input, long readExtVersionUID,
            boolean skipSuper, boolean strict) throws IOException, ClassNotFoundException {
        return true;
    }
}

// Stand-in for the platform's constraint on attribute values: its descriptions and its checks of values added, changed, deleted or held.
package wt.iba.constraint;

import java.io.Serializable;
import java.util.Locale;

import wt.iba.value.AttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;

public interface ValueConstraint extends Serializable {

    String getShortDescription(Locale locale);

    String getLongDescription(Locale locale);

    String getDisplayName(Locale locale);

    boolean isAddValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException;

    boolean isUpdateValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException;

    boolean isDeleteValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException;

    boolean isValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException;
}

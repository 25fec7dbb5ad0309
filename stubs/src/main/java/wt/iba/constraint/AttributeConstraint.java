// Stand-in for the platform's constraint on an attribute of a container.
package wt.iba.constraint;

import java.io.Serializable;
import java.util.Locale;

import wt.iba.definition.litedefinition.AttributeDefDefaultView;

public interface AttributeConstraint extends Serializable {

    /** Whether the constraint applies to values of this attribute definition. */
    boolean appliesToAttrDef(AttributeDefDefaultView attrDef);

    ConstraintDescriptor getConstraintDescriptor(AttributeDefDefaultView attrDef, Locale locale);

    String getLongDescription(Locale locale);

    String getLocalizedDisplayString();
}

// Stand-in for the platform's lite view of an attribute definition (a soft attribute's definition).
package wt.iba.definition.litedefinition;

import wt.lite.AbstractLiteObject;

public abstract class AttributeDefDefaultView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    /** Class name of the value content constraint that checks values of this definition, or null. */
    private String constraintClassname;

    public String getConstraintClassname() {
        return constraintClassname;
    }

    public void setConstraintClassname(String constraintClassname) {
        this.constraintClassname = constraintClassname;
    }
}

// Stand-in for the platform's lite view of one attribute value, with the definition it is a value of.
package wt.iba.value.litevalue;

import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.lite.AbstractLiteObject;

public abstract class AbstractValueView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    private AttributeDefDefaultView definition;

    /** The value shown to users. */
    public String getLocalizedDisplayString() {
        return String.valueOf(this);
    }

    /** The view's change state (new, changed, deleted), kept for the container. */
    public void setState(int state) {
        this.state = state;
    }

    private int state;

    public AttributeDefDefaultView getDefinition() {
        return definition;
    }

    public void setDefinition(AttributeDefDefaultView definition) {
        this.definition = definition;
    }
}

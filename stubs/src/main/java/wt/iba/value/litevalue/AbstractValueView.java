// Stand-in for the platform's lite view of one attribute value, with the definition it is a value of.
package wt.iba.value.litevalue;

import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.lite.AbstractLiteObject;

public abstract class AbstractValueView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    private AttributeDefDefaultView definition;

    public AttributeDefDefaultView getDefinition() {
        return definition;
    }

    public void setDefinition(AttributeDefDefaultView definition) {
        this.definition = definition;
    }
}

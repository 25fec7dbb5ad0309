// Stand-in for the platform's base class of stored attribute values: the value of a definition on a holder.
package wt.iba.value;

import wt.fc.WTObject;
import wt.iba.definition.AttributeDefinitionReference;

public abstract class AbstractValue extends WTObject {
    private static final long serialVersionUID = 1L;

    private IBAHolderReference theIBAHolderReference;
    private AttributeDefinitionReference definitionReference;

    public IBAHolderReference getIBAHolderReference() {
        return theIBAHolderReference;
    }

    public void setIBAHolderReference(IBAHolderReference holder) {
        this.theIBAHolderReference = holder;
    }

    public AttributeDefinitionReference getDefinitionReference() {
        return definitionReference;
    }

    public void setDefinitionReference(AttributeDefinitionReference definitionReference) {
        this.definitionReference = definitionReference;
    }
}

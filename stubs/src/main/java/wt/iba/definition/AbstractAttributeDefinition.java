// Stand-in for the platform's base class of instance-based attribute definitions: a named definition at a hierarchy id ("|"-separated organizer path, name last).
package wt.iba.definition;

import wt.fc.WTObject;

public abstract class AbstractAttributeDefinition extends WTObject {
    private static final long serialVersionUID = 1L;

    private String hierarchyID;

    public String getHierarchyID() {
        return hierarchyID;
    }

    public void setHierarchyID(String hierarchyID) {
        this.hierarchyID = hierarchyID;
    }

    public AttributeDefinitionReference getAttributeDefinitionReference() {
        AttributeDefinitionReference ref = new AttributeDefinitionReference();
        ref.setObject(this);
        return ref;
    }
}

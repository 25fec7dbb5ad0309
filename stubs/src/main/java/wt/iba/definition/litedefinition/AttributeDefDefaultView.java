// Stand-in for the platform's lite view of an attribute definition (a soft attribute's definition).
package wt.iba.definition.litedefinition;

import wt.lite.AbstractLiteObject;

public abstract class AttributeDefDefaultView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    /** Class name of the value content constraint that checks values of this definition, or null. */
    private String constraintClassname;

    private String name;

    private String displayName;

    private String description;

    private String logicalIdentifier;

    /** The path of the definition in the attribute organizer (hierarchy id). */
    private String hierarchyID;

    protected AttributeDefDefaultView() {
    }

    /** A definition of that name under the organizer (null for the root organizer). */
    protected AttributeDefDefaultView(String name, String displayName, String description, AttributeOrgDefaultView organizer) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.hierarchyID = (organizer == null ? "" : organizer.getName()) + "/" + name;
    }

    /** The attribute's name (hid). */
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogicalIdentifier() {
        return logicalIdentifier;
    }

    public void setLogicalIdentifier(String logicalIdentifier) {
        this.logicalIdentifier = logicalIdentifier;
    }

    public String getHierarchyID() {
        return hierarchyID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHierarchyID(String hierarchyID) {
        this.hierarchyID = hierarchyID;
    }

    public String getConstraintClassname() {
        return constraintClassname;
    }

    public void setConstraintClassname(String constraintClassname) {
        this.constraintClassname = constraintClassname;
    }
}

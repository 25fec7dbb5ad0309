// Stand-in for the platform's lite view of an attribute organizer (a folder of attribute definitions).
package wt.iba.definition.litedefinition;

import wt.lite.AbstractLiteObject;

public class AttributeOrgDefaultView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    private String name;

    public AttributeOrgDefaultView() {
    }

    public AttributeOrgDefaultView(String name, String displayName, AttributeOrgDefaultView parent) {
        this.name = parent == null ? name : parent.getName() + "/" + name;
    }

    /** The organizer's path from the root organizer. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

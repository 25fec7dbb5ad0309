// Stand-in for the platform's lite view of a string attribute definition.
package wt.iba.definition.litedefinition;

public class StringDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;

    public StringDefView() {
    }

    public StringDefView(String name, String displayName, String description, AttributeOrgDefaultView organizer) {
        super(name, displayName, description, organizer);
    }
}

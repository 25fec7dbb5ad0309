// Stand-in for the platform's lite view of a integer attribute definition.
package wt.iba.definition.litedefinition;

public class IntegerDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;

    public IntegerDefView() {
    }

    public IntegerDefView(String name, String displayName, String description, AttributeOrgDefaultView organizer) {
        super(name, displayName, description, organizer);
    }
}

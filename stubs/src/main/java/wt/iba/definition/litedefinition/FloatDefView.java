// Stand-in for the platform's lite view of a float attribute definition.
package wt.iba.definition.litedefinition;

public class FloatDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;

    public FloatDefView() {
    }

    public FloatDefView(String name, String displayName, String description, AttributeOrgDefaultView organizer) {
        super(name, displayName, description, organizer);
    }
}

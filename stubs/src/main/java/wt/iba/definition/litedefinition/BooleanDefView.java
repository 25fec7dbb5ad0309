// Stand-in for the platform's lite view of a boolean attribute definition.
package wt.iba.definition.litedefinition;

public class BooleanDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;
}

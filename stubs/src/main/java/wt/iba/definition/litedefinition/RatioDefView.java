// Stand-in for the platform's lite view of a ratio attribute definition.
package wt.iba.definition.litedefinition;

public class RatioDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;
}

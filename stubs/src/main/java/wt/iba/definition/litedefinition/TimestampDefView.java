// Stand-in for the platform's lite view of a timestamp attribute definition.
package wt.iba.definition.litedefinition;

public class TimestampDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;
}

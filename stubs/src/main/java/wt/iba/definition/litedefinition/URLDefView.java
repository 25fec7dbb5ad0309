// Stand-in for the platform's lite view of a url attribute definition.
package wt.iba.definition.litedefinition;

public class URLDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;
}

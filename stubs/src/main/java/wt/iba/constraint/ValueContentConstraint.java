// Stand-in for the platform's kind of constraint on the content of values of one attribute definition.
package wt.iba.constraint;

public abstract class ValueContentConstraint implements ValueConstraint {

    private static final long serialVersionUID = 1L;
}

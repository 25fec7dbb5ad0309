// Stand-in for the platform's definition of a float instance based attribute.
package wt.iba.definition;

public class FloatDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}

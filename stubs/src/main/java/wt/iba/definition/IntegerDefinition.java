// Stand-in for the platform's definition of a integer instance based attribute.
package wt.iba.definition;

public class IntegerDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}

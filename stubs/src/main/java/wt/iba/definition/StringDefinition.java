// Stand-in for the platform's definition of a string instance based attribute.
package wt.iba.definition;

public class StringDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}

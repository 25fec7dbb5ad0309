// Stand-in for the platform's definition of a boolean instance based attribute.
package wt.iba.definition;

public class BooleanDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}

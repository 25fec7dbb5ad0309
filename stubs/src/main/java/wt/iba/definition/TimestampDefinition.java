// Stand-in for the platform's definition of a timestamp instance based attribute.
package wt.iba.definition;

public class TimestampDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}

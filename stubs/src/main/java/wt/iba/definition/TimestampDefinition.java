// Stand-in for the platform's definition of a timestamp instance based attribute.
package wt.iba.definition;

public class TimestampDefinition extends wt.fc.WTObject {
    private static final long serialVersionUID = 1L;
}

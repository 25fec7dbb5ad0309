// Stand-in for the platform's lite view of a timestamp attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a timestamp and its definition; the display string is the inherited one.
 */
public class TimestampValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private java.sql.Timestamp value;

    public TimestampValueDefaultView() {
    }

    public TimestampValueDefaultView(wt.iba.definition.litedefinition.TimestampDefView definition, java.sql.Timestamp value) {
        setDefinition(definition);
        this.value = value;
    }

    public void setValue(java.sql.Timestamp value) {
        this.value = value;
    }

    public java.sql.Timestamp getValue() {
        return value;
    }
}

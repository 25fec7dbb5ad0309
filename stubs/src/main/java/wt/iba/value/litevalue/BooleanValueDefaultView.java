// Stand-in for the platform's lite view of a boolean attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a boolean and its definition; getValueAsString gives "true" or "false".
 */
public class BooleanValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private boolean value;

    public BooleanValueDefaultView() {
    }

    public BooleanValueDefaultView(wt.iba.definition.litedefinition.BooleanDefView definition, boolean value) {
        setDefinition(definition);
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public String getValueAsString() {
        return String.valueOf(value);
    }
}

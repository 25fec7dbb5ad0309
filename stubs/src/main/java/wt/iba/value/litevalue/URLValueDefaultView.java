// Stand-in for the platform's lite view of a url attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a URL, its description and its definition; only the constructor sets the
 * description.
 */
public class URLValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private String value;
    private String description;

    public URLValueDefaultView() {
    }

    public URLValueDefaultView(wt.iba.definition.litedefinition.URLDefView definition, String value, String description) {
        setDefinition(definition);
        this.value = value;
        this.description = description;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}

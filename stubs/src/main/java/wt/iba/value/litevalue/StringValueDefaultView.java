// Stand-in for the platform's lite view of a string attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a string and its definition; the display string is the value as is.
 */
public class StringValueDefaultView extends AbstractContextualValueDefaultView {
   private static final long serialVersionUID = 1L;
   private String value;

   public StringValueDefaultView() { }

   public StringValueDefaultView(wt.iba.definition.litedefinition.StringDefView definition, String value) {
      setDefinition(definition);
      this.value = value;
   }

   public void setValue(String value) { this.value = value; }

   public String getValue() { return value; }

   public String getLocalizedDisplayString() { return value; }
}

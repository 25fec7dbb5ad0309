// Stand-in for the platform's lite view of an integer attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a long and its definition; the display string is the bare number.
 */
public class IntegerValueDefaultView extends AbstractContextualValueDefaultView {
   private static final long serialVersionUID = 1L;
   private long value;

   public IntegerValueDefaultView() { }

   public IntegerValueDefaultView(wt.iba.definition.litedefinition.IntegerDefView definition, long value) {
      setDefinition(definition);
      this.value = value;
   }

   public void setValue(long value) { this.value = value; }

   public long getValue() { return value; }

   public String getLocalizedDisplayString() { return String.valueOf(value); }
}

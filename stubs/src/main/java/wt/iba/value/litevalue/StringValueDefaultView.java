// Stand-in for the platform's lite view of a string attribute value.
package wt.iba.value.litevalue;

public class StringValueDefaultView extends AbstractContextualValueDefaultView {
   private static final long serialVersionUID = 1L;
   private String value;

   public String getValue() { return value; }
}

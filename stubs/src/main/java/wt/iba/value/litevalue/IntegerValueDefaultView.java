// Stand-in for the platform's lite view of an integer attribute value.
package wt.iba.value.litevalue;

public class IntegerValueDefaultView extends AbstractContextualValueDefaultView {
   private static final long serialVersionUID = 1L;
   private long value;

   public long getValue() { return value; }
}

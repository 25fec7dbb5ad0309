// Stand-in for the platform's lite view of a reference attribute value.
package wt.iba.value.litevalue;

public class ReferenceValueDefaultView extends AbstractValueView {
   private static final long serialVersionUID = 1L;
}

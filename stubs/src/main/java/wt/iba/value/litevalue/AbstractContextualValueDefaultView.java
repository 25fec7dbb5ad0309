// Stand-in for the platform's lite view of an attribute value that may carry a reference value as its context.
package wt.iba.value.litevalue;

public abstract class AbstractContextualValueDefaultView extends AbstractValueView {
   private static final long serialVersionUID = 1L;
   private ReferenceValueDefaultView referenceValueDefaultView;

   public ReferenceValueDefaultView getReferenceValueDefaultView() { return referenceValueDefaultView; }
}

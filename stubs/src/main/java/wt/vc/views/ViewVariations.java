// Stand-in for the platform's (view, variation 1, variation 2) triple of a view-managed version.
package wt.vc.views;

import java.util.Objects;

public class ViewVariations {
   private final View view;
   private final Variation1 variation1;
   private final Variation2 variation2;

   public ViewVariations(View view, Variation1 variation1, Variation2 variation2) {
      this.view = view;
      this.variation1 = variation1;
      this.variation2 = variation2;
   }

   public boolean equals(Object o) {
      if (!(o instanceof ViewVariations)) return false;
      ViewVariations v = (ViewVariations) o;
      return Objects.equals(view, v.view) && Objects.equals(variation1, v.variation1) && Objects.equals(variation2, v.variation2);
   }

   public int hashCode() { return Objects.hash(view, variation1, variation2); }

   public String toString() { return (view == null ? "" : view.getName()) + "/" + variation1 + "/" + variation2; }
}

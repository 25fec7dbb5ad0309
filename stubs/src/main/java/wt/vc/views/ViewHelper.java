// Stand-in for the platform's view helper and view service: views are found among the stored View objects.
package wt.vc.views;

import java.util.Objects;

import wt.fc.EnumeratedType;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

public class ViewHelper {
   public static final ViewHelper service = new ViewHelper();

   /** The stored view of that name, or null. */
   public View getView(String name) throws WTException {
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(View.class)); qr.hasMoreElements();) {
         View v = (View) qr.nextElement();
         if (v.getName().equals(name)) return v;
      }
      return null;
   }

   public static View getView(ViewManageable manageable) {
      return manageable.getView() == null ? null : (View) manageable.getView().getObject();
   }

   /** The variation of the class given (Variation1 or Variation2). */
   public static EnumeratedType getVariation(ViewManageable manageable, Class<?> variationClass) {
      return variationClass == Variation1.class ? manageable.getVariation1() : manageable.getVariation2();
   }

   public static ViewVariations getViewVariations(ViewManageable manageable) {
      return new ViewVariations(getView(manageable), manageable.getVariation1(), manageable.getVariation2());
   }

   public static boolean areViewVariationsDifferent(ViewManageable a, ViewManageable b) {
      return !Objects.equals(getViewVariations(a), getViewVariations(b));
   }
}

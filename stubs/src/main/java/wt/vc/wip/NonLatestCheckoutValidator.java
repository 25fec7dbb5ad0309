// Stand-in for the platform's check of whether non-latest iterations may be checked out.
package wt.vc.wip;

import java.util.HashMap;
import java.util.Map;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.util.WTProperties;

public class NonLatestCheckoutValidator {
   /** The property that allows a check-out of a non-latest iteration without asking. */
   public static final String ALLOW_PROPERTY = "wt.vc.wip.allowNonLatestCheckout";

   /**
    * Files the non-latest iterations under "true" when the property allows their check-out,
    * else under "conflict" (to be confirmed by the user).
    */
   public static Map<String, WTCollection> checkEnabled(WTCollection nonLatest) throws WTException {
      boolean allowed;
      try {
         allowed = WTProperties.getLocalProperties().getProperty(ALLOW_PROPERTY, false);
      } catch (java.io.IOException e) {
         throw new WTException(e);
      }
      Map<String, WTCollection> result = new HashMap<>();
      result.put(allowed ? "true" : "conflict", new WTArrayList(nonLatest));
      return result;
   }
}

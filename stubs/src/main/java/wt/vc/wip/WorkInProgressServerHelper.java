// Stand-in for the platform's server-side check-out helper.
package wt.vc.wip;

import java.util.HashSet;
import java.util.Set;

import wt.fc.collections.WTCollection;

public class WorkInProgressServerHelper {
   private static final ThreadLocal<Set<Object>> MODIFIABLE = ThreadLocal.withInitial(HashSet::new);

   /** Marks checked-in objects as modifiable in the current transaction (kept per thread). */
   public static void putInTxMapForValidateModifiable(WTCollection objects) {
      MODIFIABLE.get().addAll(objects);
   }
}

/*
 * Runs every evaluator in StandardAccessControlManager.ADDITIONAL_EVALUATORS, in iteration order,
 * as an extra access check after the regular rules. When the performance logger has debug enabled,
 * each evaluator call is timed and logged in milliseconds. The two hasPermission paths stop at the
 * first denial. The filter path passes a permission set along the evaluators and caps the result
 * at the original mask.
 */
package wt.access;

import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.util.WTException;

public class AdditionalEvaluationHelper {
    private static final Logger ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER = LogR.getLogger( "wt.access.performance.additionalEvaluator" );

    /**
     * Returns true only when every evaluator grants the permission, including when no evaluator is
     * registered; on the first denial it returns false and later evaluators are never called.
     */
    protected static boolean isRestrictedByAdditionalEvaluators(WTPrincipal aPrincipal,
            String accessPermission,
            AdminDomainRef aDomainRef,
            State aState,
            AccessPermission requestedPermission) throws WTException {
    //Custom Access Control Hook.
    //Cycle thru custom evaluators
            for (Iterator i = StandardAccessControlManager.ADDITIONAL_EVALUATORS.iterator(); i.hasNext(); ) {
      AdditionalEvaluator evaluator = (AdditionalEvaluator)i.next();
      long t0  = 0;
      long t1;
      // The clock is read only under debug, and t0 is only used under the same check, so the zero
      // start value never gets logged.
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
          t0 = System.currentTimeMillis();
      boolean result = evaluator.hasPermission(
                                               aPrincipal, accessPermission, aDomainRef, aState, requestedPermission);
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
          ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.debug("hasPermission: " + "Time spent in call to custom evaluator \"" + evaluator.getClass().getName() + "\": " + String.valueOf((t1 = System.currentTimeMillis()) - t0) + " ms");
      if(!result) {
        //requested permission is denied
        return false;
      }
    }
    return true;
}

  /**
   * Same rule as the domain and state variant, but each evaluator receives the object itself.
   */
  protected static boolean isRestrictedByAdditionalEvaluators(WTPrincipal aPrincipal,
                                               Object aObject,
                                               AccessPermission requestedPermission)
      throws WTException {
    //Custom Access Control Hook.
    //Cycle thru custom evaluators
    for (Iterator i = StandardAccessControlManager.ADDITIONAL_EVALUATORS.iterator(); i.hasNext(); ) {
      AdditionalEvaluator evaluator = (AdditionalEvaluator)i.next();
      long t0 = 0;
      long t1;
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
        t0 = System.currentTimeMillis();
      boolean result = evaluator.hasPermission(aPrincipal, aObject, requestedPermission);
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
        ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.debug(
            "hasPermission: " + "Time spent in call to custom evaluator \"" +
            evaluator.getClass().getName() + "\": " +
            String.valueOf( (t1 = System.currentTimeMillis()) - t0) + " ms");
      if (!result) {
        //requested permission is denied
        return false;
      }
    }
    return true;
  }

  /**
   * Returns a permission mask no wider than permMask. For example, if permMask holds read and
   * modify and the first evaluator drops modify, the second sees only read, and the result is the
   * mask for read.
   */
  protected static long filterPermissions(WTPrincipal aPrincipal,
                                          AccessControlled aObject,
                                          long permMask)
      throws WTException {
    //Saved copy of original constraints.
    AccessPermissionSet constraints = new AccessPermissionSet(permMask);
    //Intersected set of constraints
    AccessPermissionSet filtered = new AccessPermissionSet(permMask);
    //Use filter to get Custom Access Specification
    for (Iterator i = StandardAccessControlManager.ADDITIONAL_EVALUATORS.iterator(); i.hasNext(); ) {
      AdditionalEvaluator evaluator = (AdditionalEvaluator)i.next();
      long t0  = 0;
      long t1;
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
          t0 = System.currentTimeMillis();
      // Each evaluator gets the previous evaluator's output, so the restrictions add up along the
      // list.
      filtered = evaluator.filterPermissions(aPrincipal, aObject, filtered);
      if (ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.isDebugEnabled())
          ADDITIONAL_EVALUATION_PERFORMANCE_LOGGER.debug("filterPermissions: " + "Time spent in call to custom evaluator \"" + evaluator.getClass().getName() + "\": " + String.valueOf((t1 = System.currentTimeMillis()) - t0) + " ms");
      // A null or empty set ends the loop at once with mask 0, and the remaining evaluators are
      // skipped.
      if (filtered == null) return 0;
      else if (filtered.isEmpty()) return 0;
    }
    // With no evaluators registered, filtered still equals constraints, so the net mask of
    // permMask itself is returned.
    return constraints.getIntersection(filtered).getNetPermissionMask();
  }

}

package wt.epm.alternaterep;

/**
 * Helpers of the rule processors. A scope is the unique ND ids of a path from the root, the root
 * itself written ROOTNODEPATH ("-1"); as a string its parts are joined by "|".
 */
public class RuleProcessorUtil {
   public static final String ROOTNODEPATH = "-1";

   public static String getPathAsString(String[] scope) {
      return scope == null ? null : String.join("|", scope);
   }
}

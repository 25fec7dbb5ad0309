package wt.epm.alternaterep;

import java.util.Locale;

/**
 * Processes the definition rules of CAD alternate representations.
 */
public class EPMAlternateRepRuleProcessor {

   /**
    * The kind of a rule's statement, its first word ("SPACE" for spatial statements, "ATTRIBUTE"
    * for attribute statements); null for a rule without a statement, which is a simple rule on
    * its scope.
    */
   public static String getDefinitionRuleType(EPMDefinitionRule rule) {
      String statement = rule.getStatement() == null ? "" : rule.getStatement().trim();
      if (statement.isEmpty())
         return null;
      int end = 0;
      while (end < statement.length() && Character.isLetter(statement.charAt(end)))
         end++;
      return statement.substring(0, end).toUpperCase(Locale.ENGLISH);
   }
}

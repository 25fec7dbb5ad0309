package wt.epm.alternaterep;

import java.io.Serializable;

/**
 * Where a result rule applies: its path as unique ND ids, component ids and identifier space
 * names, from the root.
 */
public class ResultRulePathInfo implements Serializable {
   static final long serialVersionUID = 1;

   private final String[] uniqueNDIdSequence;
   private final Integer[] componentIdSequence;
   private final String[] identifierSpaceNames;

   public ResultRulePathInfo(String[] uniqueNDIdSequence, Integer[] componentIdSequence, String[] identifierSpaceNames) {
      this.uniqueNDIdSequence = uniqueNDIdSequence;
      this.componentIdSequence = componentIdSequence;
      this.identifierSpaceNames = identifierSpaceNames;
   }
}

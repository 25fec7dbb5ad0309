// Stand-in for the platform's relational form of a plain configuration specification.
package wt.vc.config;

import wt.query.QuerySpec;
import wt.util.WTException;

public class RelationalConfigSpecBridge implements RelationalConfigSpec {
   private final ConfigSpec configSpec;

   public RelationalConfigSpecBridge(ConfigSpec configSpec) { this.configSpec = configSpec; }

   /** The bridged spec's conditions (which apply to the class at index 0). */
   public QuerySpec appendSearchCriteria(QuerySpec querySpec, int index) throws WTException {
      return configSpec.appendSearchCriteria(querySpec);
   }
}

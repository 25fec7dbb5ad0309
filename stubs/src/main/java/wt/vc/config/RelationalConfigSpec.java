// Stand-in for the platform's configuration specification that can be joined into a query.
package wt.vc.config;

import wt.query.QuerySpec;
import wt.util.WTException;

public interface RelationalConfigSpec {
   /** Adds the spec's conditions on the iteration class at the index of the query. */
   QuerySpec appendSearchCriteria(QuerySpec querySpec, int index) throws WTException;
}

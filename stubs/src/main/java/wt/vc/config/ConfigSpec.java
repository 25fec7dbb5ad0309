// Stand-in for the platform's configuration specification: narrows a query of iterations and picks among the results.
package wt.vc.config;

import java.io.Externalizable;

import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;

public interface ConfigSpec extends Externalizable {
   /** Adds the spec's conditions on the iteration class at index 0 of the query. */
   QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException, QueryException;

   /** The iterations of the result that the spec selects. */
   QueryResult process(QueryResult result) throws WTException;

   /** The spec in a form that can be joined into a query, or null when it has none. */
   Object getRelationalConfigSpec() throws WTException;
}

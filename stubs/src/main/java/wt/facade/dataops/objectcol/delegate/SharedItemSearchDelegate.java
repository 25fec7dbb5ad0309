// Stand-in for the platform's delegate that narrows a search for items shared to a container, per searched class.
package wt.facade.dataops.objectcol.delegate;

import wt.query.QuerySpec;
import wt.util.WTException;

public abstract class SharedItemSearchDelegate {

    /** Appends to the query (its first class the searched one) the conditions selecting shared items. */
    public abstract void appendSharedItemSearchCondition(QuerySpec query) throws WTException;
}

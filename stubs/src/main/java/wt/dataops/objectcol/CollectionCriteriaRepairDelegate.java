// Stand-in for the platform's delegate that checks and repairs collection criteria before they are enabled again.
package wt.dataops.objectcol;

import wt.util.WTException;

public interface CollectionCriteriaRepairDelegate {

    CollectionCriteria repairCriteria(CollectionCriteria collectionCriteria) throws WTException;
}

package wt.analytics.cost;

import wt.fc.Persistable;

/**
 * A master whose iterations carry cost data.
 */
public interface CostManageableMaster extends Persistable
{

}

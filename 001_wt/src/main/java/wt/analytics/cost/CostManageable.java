package wt.analytics.cost;

import wt.fc.Persistable;

/**
 * An iteration that carries cost data; its master is a CostManageableMaster.
 */
public interface CostManageable extends Persistable
{

}

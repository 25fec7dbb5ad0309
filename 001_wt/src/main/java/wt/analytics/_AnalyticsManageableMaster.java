/*
 * Combines the CostManageableMaster and ComplianceManageableMaster contracts with Persistable in a
 * single interface type.
 */
package wt.analytics;

import wt.analytics.compliance.ComplianceManageableMaster;
import wt.analytics.cost.CostManageableMaster;
import wt.fc.Persistable;

public interface _AnalyticsManageableMaster extends CostManageableMaster, ComplianceManageableMaster, Persistable
{
}

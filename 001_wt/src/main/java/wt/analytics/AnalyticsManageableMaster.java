/*
 * Declares a persistable master type that is both cost-manageable and compliance-manageable. The
 * annotation names those interfaces plus Persistable, and the type inherits them through
 * _AnalyticsManageableMaster.
 */
package wt.analytics;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.analytics.compliance.ComplianceManageableMaster;
import wt.analytics.cost.CostManageableMaster;
import wt.fc.Persistable;

@GenAsPersistable(interfaces = { CostManageableMaster.class, ComplianceManageableMaster.class, Persistable.class })
public interface AnalyticsManageableMaster extends _AnalyticsManageableMaster
{

}

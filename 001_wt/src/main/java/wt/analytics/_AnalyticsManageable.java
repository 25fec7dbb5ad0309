/*
 * Combines the CostManageable, ComplianceManageable and Persistable contracts into a single
 * interface type.
 */
package wt.analytics;

import wt.analytics.compliance.ComplianceManageable;
import wt.analytics.cost.CostManageable;
import wt.fc.Persistable;

public interface _AnalyticsManageable extends CostManageable, ComplianceManageable, Persistable
{
}

package wt.analytics.compliance;

import wt.fc.Persistable;

/**
 * An iteration that carries compliance data; its master is a ComplianceManageableMaster.
 */
public interface ComplianceManageable extends Persistable
{

}

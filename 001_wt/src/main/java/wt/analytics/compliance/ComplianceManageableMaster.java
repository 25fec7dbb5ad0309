package wt.analytics.compliance;

import wt.fc.Persistable;

/**
 * A master whose iterations carry compliance data.
 */
public interface ComplianceManageableMaster extends Persistable
{

}

package wt.analytics.compliance;

/**
 * Links a ComplianceManageableMaster (role A) to one of its iterations (role B).
 */
public class MasterIteration extends _MasterIteration
{

    static final long serialVersionUID = 1;
}

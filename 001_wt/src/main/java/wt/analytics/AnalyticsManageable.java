package wt.analytics;

/**
 * Iteration-side counterpart of AnalyticsManageableMaster: one persistable type that is both cost
 * and compliance manageable.
 */
public interface AnalyticsManageable extends _AnalyticsManageable
{

}

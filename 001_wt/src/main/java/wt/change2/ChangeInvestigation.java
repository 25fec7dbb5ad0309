package wt.change2;

/**
 * Abstract change analysis that investigates the cause of a change.
 */
public abstract class ChangeInvestigation extends ChangeAnalysis {
    static final long serialVersionUID = 1;
}

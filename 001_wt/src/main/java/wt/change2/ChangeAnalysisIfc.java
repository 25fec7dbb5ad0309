package wt.change2;

/**
 * A change analysis: an investigation or a proposal.
 */
public interface ChangeAnalysisIfc extends ChangeItemIfc {
}

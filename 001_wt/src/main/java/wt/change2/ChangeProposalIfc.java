package wt.change2;

/**
 * A change proposal.
 */
public interface ChangeProposalIfc extends ChangeAnalysisIfc {
}

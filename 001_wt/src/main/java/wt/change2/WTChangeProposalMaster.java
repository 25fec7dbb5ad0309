package wt.change2;

/**
 * Master of WTChangeProposal versions, holding their shared number and name.
 */
public class WTChangeProposalMaster extends ChangeProposalMaster {
    static final long serialVersionUID = 1;
}

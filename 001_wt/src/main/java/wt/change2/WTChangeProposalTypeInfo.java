package wt.change2;

/**
 * Soft type information of WTChangeProposal. It holds no fields of its own.
 */
public class WTChangeProposalTypeInfo extends _WTChangeProposalTypeInfo {
	static final long serialVersionUID = 1;
}

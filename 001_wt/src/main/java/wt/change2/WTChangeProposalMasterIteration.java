package wt.change2;

/**
 * Foreign key link from a master (role A) to one of its iterations (role B).
 */
public class WTChangeProposalMasterIteration extends _WTChangeProposalMasterIteration {
	static final long serialVersionUID = 1;
}

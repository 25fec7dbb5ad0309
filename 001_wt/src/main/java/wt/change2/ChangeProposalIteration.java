package wt.change2;

/**
 * Foreign key link from a master (role A) to one of its iterations (role B).
 */
public class ChangeProposalIteration extends _ChangeProposalIteration {
	static final long serialVersionUID = 1;
}

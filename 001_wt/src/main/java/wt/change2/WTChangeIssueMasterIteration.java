package wt.change2;

/**
 * Foreign key link from a master (role A) to one of its iterations (role B).
 */
public class WTChangeIssueMasterIteration extends _WTChangeIssueMasterIteration {
	static final long serialVersionUID = 1;
}

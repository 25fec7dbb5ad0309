package wt.change2;

/**
 * Foreign key link from a master (role A) to one of its iterations (role B).
 */
public class WTChangeRequest2MasterIteration extends _WTChangeRequest2MasterIteration {
	static final long serialVersionUID = 1;
}

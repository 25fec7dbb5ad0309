package wt.change2;

/**
 * Foreign key link from a master (role A) to one of its iterations (role B).
 */
public class ChangeRequest2ResourceMasterIteration extends _ChangeRequest2ResourceMasterIteration {
	static final long serialVersionUID = 1;
}

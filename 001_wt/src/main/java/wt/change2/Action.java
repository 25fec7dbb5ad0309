package wt.change2;

/**
 * Foreign key link from a change directive (role A) to a change action it owns (role B).
 */
public class Action extends _Action {
	static final long serialVersionUID = 1;
}

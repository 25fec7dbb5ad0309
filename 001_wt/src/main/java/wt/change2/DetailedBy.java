package wt.change2;

/**
 * Links a change analysis (role A) to an analysis activity that details it (role B).
 */
public class DetailedBy extends _DetailedBy {
	static final long serialVersionUID = 1;
}

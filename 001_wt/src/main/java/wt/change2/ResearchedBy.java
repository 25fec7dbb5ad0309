package wt.change2;

/**
 * Links a change item (role A) to a change analysis that researches it (role B).
 */
public class ResearchedBy extends _ResearchedBy {
	static final long serialVersionUID = 1;
}

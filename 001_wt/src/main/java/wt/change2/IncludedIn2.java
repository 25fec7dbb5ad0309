package wt.change2;

/**
 * Links a change order (role A) to a change activity included in it (role B).
 */
public class IncludedIn2 extends _IncludedIn2 {
	static final long serialVersionUID = 1;
}

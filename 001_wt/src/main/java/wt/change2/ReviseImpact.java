package wt.change2;

/**
 * Whether a change revises the objects it affects. The values are listed in the resource ReviseImpactRB.
 */
public class ReviseImpact extends _ReviseImpact {
	static final long serialVersionUID = 1;

	protected ReviseImpact() {
	}
}

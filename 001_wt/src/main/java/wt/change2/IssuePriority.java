package wt.change2;

/**
 * The priority of a change issue. The values are listed in the resource IssuePriorityRB.
 */
public class IssuePriority extends _IssuePriority {
	static final long serialVersionUID = 1;

	protected IssuePriority() {
	}
}

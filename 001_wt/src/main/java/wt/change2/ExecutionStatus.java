package wt.change2;

/**
 * How far the execution of a change task has come. The values are listed in the resource ExecutionStatusRB.
 */
public class ExecutionStatus extends _ExecutionStatus {
	static final long serialVersionUID = 1;

	protected ExecutionStatus() {
	}
}

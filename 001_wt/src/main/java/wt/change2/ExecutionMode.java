package wt.change2;

/**
 * How a change task is executed. The values are listed in the resource ExecutionModeRB.
 */
public class ExecutionMode extends _ExecutionMode {
	static final long serialVersionUID = 1;

	protected ExecutionMode() {
	}
}

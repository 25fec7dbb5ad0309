package wt.change2;

/**
 * The state a change action has reached. The values are listed in the resource ActionStateRB.
 */
public class ActionState extends _ActionState {
	static final long serialVersionUID = 1;

	/** The change action has been carried out; its impacts may no longer be removed. */
	public static final ActionState SOLVED = toActionState("SOLVED");

	protected ActionState() {
	}
}

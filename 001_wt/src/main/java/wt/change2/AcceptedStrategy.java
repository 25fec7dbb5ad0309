package wt.change2;

/**
 * Links a change order (role A) to the change proposal whose strategy it accepts (role B).
 */
public class AcceptedStrategy extends _AcceptedStrategy {
	static final long serialVersionUID = 1;
}

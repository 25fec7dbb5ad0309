/*
 * Wraps a lifecycle State for policy use, with a null state meaning "all states". newPolicyState
 * rejects null, while newAllState leaves the state null. Naming, equality and hashing all follow
 * that split, and the all-states form is named Selector.ALL_STATES.
 */
package wt.admin;

import java.io.Serializable;

import wt.lifecycle.State;
import wt.util.WTInvalidParameterException;

public class PolicyState implements Serializable {

	private State state = null;

	private PolicyState() {
	}

	public static PolicyState newPolicyState(State aState) {
		if (aState == null) {
			throw new WTInvalidParameterException("Invalid state [" + aState + "] while creating an instance of " + PolicyState.class.getName());
		}
		PolicyState instance = newAllState();
		instance.state = aState;
		return instance;
	}

	public static PolicyState newAllState() {
		return new PolicyState();
	}

	public State getState() {
		return state;
	}

	public String getStateName() {
		if (isAllState()) {
			return Selector.ALL_STATES;
		}
		return getState().toString();
	}

	public boolean isAllState() {
		return state == null;
	}

	@Override
	public String toString() {
		return getStateName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// In the all-states case, state is null and cannot be hashed, so the hash is taken from
		// the name string instead.
		result = prime * result + ((isAllState()) ? getStateName().hashCode() : getState().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PolicyState other = (PolicyState) obj;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		return true;
	}
}

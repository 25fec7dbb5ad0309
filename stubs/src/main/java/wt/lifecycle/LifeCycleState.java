// Stand-in for the platform's life cycle information an object carries: its template, its state and whether it waits at a gate.
package wt.lifecycle;

import java.io.Serializable;

public class LifeCycleState implements Serializable {
    private static final long serialVersionUID = 1;

    private final LifeCycleTemplateReference lifeCycleId;
    private final State state;
    private final boolean atGate;

    public LifeCycleState(LifeCycleTemplateReference lifeCycleId, State state, boolean atGate) {
        this.lifeCycleId = lifeCycleId;
        this.state = state;
        this.atGate = atGate;
    }

    public LifeCycleTemplateReference getLifeCycleId() {
        return lifeCycleId;
    }

    public State getState() {
        return state;
    }

    public boolean isAtGate() {
        return atGate;
    }
}

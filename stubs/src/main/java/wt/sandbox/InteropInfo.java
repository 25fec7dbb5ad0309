// Stand-in for the platform's interoperation information of an object: its state.
package wt.sandbox;

import java.io.Serializable;

public class InteropInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final IOPState iopState = IOPState.IOP_NONE;

    public IOPState getIopState() {
        return iopState;
    }
}

package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * State of objects in the client cache associated with a workspace, as set through
 * EPMWorkspaceManager.setClientCacheState.
 */
@GenAsEnumeratedType
public class LocalCacheState extends _LocalCacheState {
    static final long serialVersionUID = 1;

    /** Instances come only from the value set of the resource bundle. */
    protected LocalCacheState() {
    }
}

package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.fc.WTObject;

/**
 * The master of the checkpoints of one workspace: the checkpoint baselines of a workspace share it.
 */
@GenAsPersistable(superClass = WTObject.class)
public class EPMCheckpointMaster extends _EPMCheckpointMaster {
    static final long serialVersionUID = 1;

    public static EPMCheckpointMaster newEPMCheckpointMaster() {
        return new EPMCheckpointMaster();
    }
}

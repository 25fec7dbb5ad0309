package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;

import wt.epm.interfaces.Trackable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baseline;

/**
 * The state of a workspace at a point in time: a baseline of the iterations in the workspace
 * (linked to them by BaselineMember links). A workspace points at its current checkpoint.
 */
@GenAsPersistable(superClass = WTObject.class, interfaces = { Baseline.class, Trackable.class },
        foreignKeys = { @GeneratedForeignKey(name = "CheckpointMaster",
                foreignKeyRole = @ForeignKeyRole(name = "master", type = EPMCheckpointMaster.class),
                myRole = @MyRole(name = "checkpoint")) })
public class EPMCheckpoint extends _EPMCheckpoint {
    static final long serialVersionUID = 1;

    /** A new checkpoint with a new master of its own. */
    public static EPMCheckpoint newEPMCheckpoint() throws WTException {
        EPMCheckpoint checkpoint = new EPMCheckpoint();
        try {
            checkpoint.setMaster(EPMCheckpointMaster.newEPMCheckpointMaster());
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return checkpoint;
    }

    /** The workspace whose current checkpoint this is, or null. */
    public EPMWorkspace getAssociatedWorkspace() throws WTException {
        if (!PersistenceHelper.isPersistent(this))
            return null;
        QuerySpec qs = new QuerySpec(EPMWorkspace.class);
        qs.appendWhere(new SearchCondition(EPMWorkspace.class, "checkpointReference.key.id", SearchCondition.EQUAL,
                PersistenceHelper.getObjectIdentifier(this).getId()), new int[] { 0 });
        QueryResult qr = PersistenceHelper.manager.find(qs);
        return qr.hasMoreElements() ? (EPMWorkspace) qr.nextElement() : null;
    }
}

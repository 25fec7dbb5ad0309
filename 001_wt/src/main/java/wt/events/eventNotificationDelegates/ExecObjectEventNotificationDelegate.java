/*
 * Carries an execution object's deadline, estimated finish, percent complete, display state and
 * health status alongside the standard notification delegate data, and moves them through Java
 * externalization. initialize runs the superclass setup first. Then, if notify attributes were not
 * yet set and the operation is SET_ALL_ATTRS or SET_NOTIFY_ATTRS, it copies the five values from
 * an ExecutionObject listener. writeExternal puts a version ID first, then the superclass data,
 * then the fields; readExternal reads that ID and readVersion picks the matching reader, so the
 * writer and each reader must agree on field order. Enumerated fields travel as their string
 * values and are rebuilt on read.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;

import wt.events.KeyedEvent;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.projmgmt.admin.ProjectHealthStatus;
import wt.projmgmt.admin.ProjectState;
import wt.projmgmt.execution.ExecutionObject;
import wt.projmgmt.execution.ProjExecHelper;
import wt.util.Assert;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

public class ExecObjectEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = ExecObjectEventNotificationDelegate.class.getName();
    private ProjectState executionState;
    private ProjectHealthStatus healthStatus;
    private int percentComplete;
    private Timestamp estimatedFinish;
    private Timestamp deadline;
    static final long serialVersionUID = 1L;
    /**
     * Written as the first long of every stream, and readVersion compares against it to choose a
     * reader. Changing the layout in writeExternal while keeping this ID would make
     * readVersion653908813140344862L misread streams written in the existing layout.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 653908813140344862L;
    /**
     * Layout with no superclass block: readOldVersion reads the five fields straight after this
     * ID.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -6171621751099137154L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The ID must come before the superclass data because readExternal consumes it before
        // anything else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(deadline);
        output.writeObject(estimatedFinish);
        // A null enum becomes a null string; a non-null one is written by its string value, which
        // each reader turns back into the type.
        output.writeObject(executionState == null ? null : executionState.getStringValue());
        output.writeObject(healthStatus == null ? null : healthStatus.getStringValue());
        output.writeInt(percentComplete);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Reads the leading version ID and dispatches with recursive and backwardReadCompatability
        // both false, which marks a top-level read.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * The readers' third parameter is named recursive but receives backwardReadCompatability here.
     * Superclass data is therefore read on a top-level call (false) and skipped when
     * readOldVersion re-enters with true. The current ID returns straight away without the rewrite
     * request below; every other ID reaches it.
     */
    protected boolean readVersion(ExecObjectEventNotificationDelegate objToSerialize, ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        if (serialVersionID == EXTERNALIZATION_VERSION_UID) {
            return readVersion653908813140344862L(input, serialVersionID, backwardReadCompatability);
        } else if (serialVersionID == 5310073248774355055L) {
            // Older layout in which percentComplete comes before the two enum strings rather than
            // last.
            recursive = readVersion5310073248774355055L(input, serialVersionID, backwardReadCompatability);
        } else {
            // Not a known layout of this class; the ID may belong to the superclass, which
            // readOldVersion tries.
            recursive = readOldVersion(input, serialVersionID, recursive, backwardReadCompatability);
        }

        // objects read from an older format get rewritten in the current one
        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return recursive;
    }

    /**
     * For OLD_FORMAT_VERSION_UID the fields follow directly, with no superclass block. Any other
     * ID goes to the superclass readVersion; after a successful top-level read whose ID is not
     * 6737778411819379069L, another long follows and is dispatched with backwardReadCompatability
     * true. Example: superclass ID S, superclass data, 653908813140344862L, this class's fields. S
     * is read by super, then the second ID reaches readVersion653908813140344862L with true, which
     * skips super.readExternal since that data is already consumed.
     */
    private boolean readOldVersion(ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        boolean success = true;
        if (serialVersionID == OLD_FORMAT_VERSION_UID) {
            this.deadline = (Timestamp) input.readObject();
            this.estimatedFinish = (Timestamp) input.readObject();
            String executionStateStr = (String) input.readObject();

            try {
                // Tries the generic enumerated-type lookup first and, if it rejects the string,
                // falls back to the ProjectState-specific conversion.
                this.executionState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(executionStateStr);
            } catch (WTInvalidParameterException e) {
                this.executionState = ProjectState.toProjectState(executionStateStr);
            }

            String healthStatusStr = (String) input.readObject();

            try {
                this.healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(healthStatusStr);
            } catch (WTInvalidParameterException e) {
                this.healthStatus = ProjectHealthStatus.toProjectHealthStatus(healthStatusStr);
            }

            this.percentComplete = input.readInt();
        } else {
            // In a nested dispatch an unrecognised ID is rejected here instead of being handed to
            // the superclass a second time.
            if (backwardReadCompatability) {
                throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + serialVersionID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
            }

            success = super.readVersion(this, input, serialVersionID, false, false);
            if (success && !recursive && serialVersionID != 6737778411819379069L) {
                this.readVersion(this, input, input.readLong(), false, true);
            }
        }

        return success;
    }

    public ProjectState getExecutionState() {
        return this.executionState;
    }

    public void setExecutionState(ProjectState state) {
        this.executionState = state;
    }

    public ProjectHealthStatus getHealthStatus() {
        return this.healthStatus;
    }

    public void setHealthStatus(ProjectHealthStatus healthStatus) {
        this.healthStatus = healthStatus;
    }

    public int getPercentComplete() {
        return this.percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public Timestamp getEstimatedFinish() {
        return this.estimatedFinish;
    }

    public void setEstimatedFinish(Timestamp estimatedFinish) {
        this.estimatedFinish = estimatedFinish;
    }

    public Timestamp getDeadline() {
        return this.deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation) throws WTException {
        // Delegates with no cache; the four-argument overload does the work.
        this.initialize(event, primaryListener, operation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache cache) throws WTException {
        // A null event or operation makes the call do nothing, not even the superclass setup.
        if (event != null && operation != null) {
            // Captured before super.initialize so the check reflects whether notify attributes
            // were set before this call, not during it.
            boolean bCurrentNotifyAttributesInitialized = this.isNotifyAttributesInitialized();
            super.initialize(event, primaryListener, operation, cache);
            if (!bCurrentNotifyAttributesInitialized) {
                // Only these two operations fill the execution fields; other operations leave them
                // unchanged.
                if (operation == DelegateInitializeOperation.SET_ALL_ATTRS || operation == DelegateInitializeOperation.SET_NOTIFY_ATTRS) {
                    this.setNotifyOnlyAttributes(event, primaryListener, (Object) null);
                }
            }

        }
    }

    /**
     * Returns false, and the hook below does nothing: this delegate stores no per-object values in
     * a DelegateObjectAttributeValuesCache.
     */
    protected boolean isCachingObjectAttributeValues() {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects, DelegateObjectAttributeValuesCache cache) {
    }

    /**
     * Reads superclass data unless the flag is true, then deadline, estimated finish, state
     * string, health string and percent complete, the order writeExternal uses. It always returns
     * true.
     */
    private boolean readVersion653908813140344862L(ObjectInput input, long serialVersionID, boolean recursive) throws IOException, ClassNotFoundException {
        if (!recursive) {
            super.readExternal(input);
        }

        this.deadline = (Timestamp) input.readObject();
        this.estimatedFinish = (Timestamp) input.readObject();
        String executionStateStr = (String) input.readObject();

        try {
            this.executionState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(executionStateStr);
        } catch (WTInvalidParameterException e) {
            this.executionState = ProjectState.toProjectState(executionStateStr);
        }

        String healthStatusStr = (String) input.readObject();

        try {
            this.healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(healthStatusStr);
        } catch (WTInvalidParameterException e) {
            this.healthStatus = ProjectHealthStatus.toProjectHealthStatus(healthStatusStr);
        }

        this.percentComplete = input.readInt();
        return true;
    }

    /**
     * Same as the current reader except that percentComplete is read right after estimatedFinish.
     */
    private boolean readVersion5310073248774355055L(ObjectInput input, long serialVersionID, boolean recursive) throws IOException, ClassNotFoundException {
        if (!recursive) {
            super.readExternal(input);
        }

        this.deadline = (Timestamp) input.readObject();
        this.estimatedFinish = (Timestamp) input.readObject();
        this.percentComplete = input.readInt();
        String executionStateStr = (String) input.readObject();

        try {
            this.executionState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(executionStateStr);
        } catch (WTInvalidParameterException e) {
            this.executionState = ProjectState.toProjectState(executionStateStr);
        }

        String healthStatusStr = (String) input.readObject();

        try {
            this.healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(healthStatusStr);
        } catch (WTInvalidParameterException e) {
            this.healthStatus = ProjectHealthStatus.toProjectHealthStatus(healthStatusStr);
        }

        return true;
    }

    /**
     * Asserts both arguments are non-null, then copies values only when the listener is an
     * ExecutionObject; any other listener leaves the fields as they were.
     */
    private void setNotifyOnlyAttributes(KeyedEvent event, Object primaryListener, Object attributeValueCache) throws WTException {
        Assert.NON_NULL(event);
        Assert.NON_NULL(primaryListener);
        if (primaryListener instanceof ExecutionObject) {
            ExecutionObject execObj = (ExecutionObject) primaryListener;
            // Takes the display deadline and the display state from ProjExecHelper, not other
            // stored values.
            this.setDeadline(execObj.getDeadlineForDisplay());
            this.setEstimatedFinish(execObj.getEstimatedFinishDate());
            this.setPercentComplete(execObj.getPercentComplete());
            ProjectState execState = ProjExecHelper.getDisplayState(execObj);
            this.setExecutionState(execState);
            ProjectHealthStatus healthStatus = execObj.getHealthStatus();
            this.setHealthStatus(healthStatus);
        }
    }

}

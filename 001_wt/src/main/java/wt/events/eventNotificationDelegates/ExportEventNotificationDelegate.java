/*
 * Holds the source container reference and workspace name that an ExportSummaryEvent records for
 * one listener, on top of the standard notification delegate data. initialize runs the superclass
 * setup. Then, the first time common attributes are set, it looks both values up in the event's
 * maps by the listener's target ID. writeExternal writes the version ID, the superclass data, then
 * the two values; readExternal reads the ID and readVersion chooses the reader.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.events.KeyedEvent;
import wt.events.summary.ExportSummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerRef;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;

public class ExportEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {
    private static final String CLASSNAME = ExportEventNotificationDelegate.class.getName();
    private WTContainerRef sourceContainerRef;
    private String workspaceName;
    static final long serialVersionUID = 1L;
    /**
     * First long of each stream; only this ID leads to a reader that loads fields.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2054188606727731508L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // Field order here must match readVersion_2054188606727731508L: container reference first,
        // then workspace name.
        output.writeObject(this.sourceContainerRef);
        output.writeObject(this.workspaceName);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Consumed before anything else, mirroring writeExternal, which writes it ahead of the
        // superclass data.
        long serialVersionID = input.readLong();
        readVersion(this, input, serialVersionID, false, false);
    }

    /**
     * Reads superclass data unless recursive is true, then the two values in writeExternal's
     * order. readVersion passes backwardReadCompatability into recursive, so a top-level read
     * includes the superclass data.
     */
    boolean readVersion_2054188606727731508L(ObjectInput input, long serialVersionID, boolean recursive) throws IOException, ClassNotFoundException {
        if (!recursive) {
            super.readExternal(input);
        }

        this.sourceContainerRef = (WTContainerRef) input.readObject();
        this.workspaceName = (String) input.readObject();
        return true;
    }

    /**
     * The current ID returns at once, with no rewrite request. Any other ID goes to readOldVersion
     * and then, for a PDSObjectInput, requests the rewrite.
     */
    protected boolean readVersion(ExportEventNotificationDelegate objToSerialize, ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        if (serialVersionID == EXTERNALIZATION_VERSION_UID) {
            return this.readVersion_2054188606727731508L(input, serialVersionID, backwardReadCompatability);
        } else {
            recursive = this.readOldVersion(input, serialVersionID, recursive, backwardReadCompatability);
        }

        // objects read from an older format get rewritten in the current one
        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return recursive;
    }

    /**
     * Accepts every ID and reads nothing beyond it, returning true; on this path neither
     * superclass data nor the two fields are assigned.
     */
    boolean readOldVersion(ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        return true;
    }

    public WTContainerRef getSourceContainerRef() {
        return this.sourceContainerRef;
    }

    public void setSourceContainerRef(WTContainerRef sourceContainerRef) {
        this.sourceContainerRef = sourceContainerRef;
    }

    public String getWorkspaceName() {
        return this.workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation) throws WTException {
        this.initialize(event, primaryListener, operation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache cache) throws WTException {
        // A null event or operation makes the call do nothing. The flag is read before
        // super.initialize, so the values are set only if common attributes were not initialized
        // before this call, whatever the operation.
        if (event != null && operation != null) {
            boolean bCurrentCommonAttributesInitialized = this.isCommonAttributesInitialized();
            super.initialize(event, primaryListener, operation, cache);
            if (!bCurrentCommonAttributesInitialized) {
                this.setCommonAttributes(event, primaryListener);
            }

        }
    }

    protected boolean isCachingObjectAttributeValues() {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects, DelegateObjectAttributeValuesCache cache) {
    }

    /**
     * The event must be an ExportSummaryEvent or the cast throws ClassCastException. Both values
     * come from maps keyed by the listener's ObjectIdentifier from getTargetID.
     */
    private void setCommonAttributes(KeyedEvent event, Object primaryListener) throws WTException {
        Assert.NON_NULL(event);
        Assert.NON_NULL(primaryListener);
        ObjectIdentifier listenerID = this.getTargetID(primaryListener);
        ExportSummaryEvent summaryEvent = (ExportSummaryEvent) event;
        this.setSourceContainerRef((WTContainerRef) summaryEvent.getSourceContainerRefMap().get(listenerID));
        this.setWorkspaceName((String) summaryEvent.getWorkspaceNameMap().get(listenerID));
    }

    /**
     * Class name, a colon and a newline, then the superclass text; the two fields are not added.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(CLASSNAME).append(":").append("\n").append(super.toString());
        return sb.toString();
    }
}

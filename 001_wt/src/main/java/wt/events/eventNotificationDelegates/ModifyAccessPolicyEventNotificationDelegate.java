/*
 * Carries the ModifyAccessPolicySummaryInfo that a ModifyAccessPolicySummaryEvent records for one
 * listener, on top of the standard notification delegate data. initialize runs the superclass
 * setup. Then, the first time common attributes are set, it looks the info up by the listener's
 * target ID. writeExternal writes the version ID, the superclass data, then the info object;
 * readExternal reads the ID and readVersion routes it to the current reader, the old-format reader
 * or a superclass fallback.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.events.KeyedEvent;
import wt.events.summary.ModifyAccessPolicySummaryEvent;
import wt.events.summary.ModifyAccessPolicySummaryInfo;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;

public class ModifyAccessPolicyEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = ModifyAccessPolicyEventNotificationDelegate.class.getName();
    private ModifyAccessPolicySummaryInfo permissionInfo;
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = -4586094018832955657L;
    /**
     * Old layout: the info object follows this ID with no superclass block.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 1990070483895352978L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Written first because readExternal consumes this ID before any superclass data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(this.permissionInfo);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Reads the leading version ID and dispatches as a top-level read, both flags false.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * The current ID returns at once. backwardReadCompatability lands in the reader's recursive
     * parameter, so superclass data is read only on a top-level call. Other IDs go through
     * readOldVersion and, for a PDSObjectInput, trigger the rewrite request.
     */
    protected boolean readVersion(ModifyAccessPolicyEventNotificationDelegate objToSerialize, ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        if (serialVersionID == EXTERNALIZATION_VERSION_UID) {
            return this.readVersion_4586094018832955657L(input, serialVersionID, backwardReadCompatability);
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
     * For OLD_FORMAT_VERSION_UID only the info object is read. Any other ID is tried as a
     * superclass ID. After a successful top-level read whose ID is not 6737778411819379069L, the
     * next long is dispatched with backwardReadCompatability true, so the current reader then
     * skips the superclass data already consumed.
     */
    private boolean readOldVersion(ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        boolean success = true;
        if (serialVersionID == OLD_FORMAT_VERSION_UID) {
            this.permissionInfo = (ModifyAccessPolicySummaryInfo) input.readObject();
        } else {
            // In a nested dispatch an unrecognised ID fails here instead of going to the
            // superclass again.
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

    public ModifyAccessPolicySummaryInfo getPermissionInfo() {
        return this.permissionInfo;
    }

    public void setPermissionInfo(ModifyAccessPolicySummaryInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation) throws WTException {
        this.initialize(event, primaryListener, operation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache cache) throws WTException {
        if (event != null && operation != null) {
            // Read before super.initialize so the info is set only if common attributes were not
            // initialized before this call; a null event or operation skips everything.
            boolean bCurrentCommonAttributesInitialized = this.isCommonAttributesInitialized();
            super.initialize(event, primaryListener, operation, cache);
            if (!bCurrentCommonAttributesInitialized) {
                this.setCommonAttributes(event, primaryListener, (Object) null);
            }

        }
    }

    protected boolean isCachingObjectAttributeValues() {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects, DelegateObjectAttributeValuesCache cache) {
    }

    /**
     * Reads superclass data unless the flag is true, then the info object; it always returns true.
     */
    private boolean readVersion_4586094018832955657L(ObjectInput input, long serialVersionID, boolean recursive) throws IOException, ClassNotFoundException {
        if (!recursive) {
            super.readExternal(input);
        }

        this.permissionInfo = (ModifyAccessPolicySummaryInfo) input.readObject();
        return true;
    }

    /**
     * The event must be a ModifyAccessPolicySummaryEvent or the cast throws ClassCastException;
     * the info comes from its map keyed by the listener's target ID.
     */
    private void setCommonAttributes(KeyedEvent event, Object primaryListener, Object attributeValueCache) throws WTException {
        Assert.NON_NULL(event);
        Assert.NON_NULL(primaryListener);
        ObjectIdentifier listenerID = this.getTargetID(primaryListener);
        ModifyAccessPolicySummaryEvent summaryEvent = (ModifyAccessPolicySummaryEvent) event;
        this.setPermissionInfo((ModifyAccessPolicySummaryInfo) summaryEvent.getPermissionInfoMap().get(listenerID));
    }

    /**
     * Class name, a colon and a newline, then the superclass text; permissionInfo is not added.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(CLASSNAME).append(":").append("\n").append(super.toString());
        return sb.toString();
    }
}

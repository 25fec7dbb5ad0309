package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.events.summary.ChangeIdentitySummaryEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.util.Assert;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * The ChangeIdentityEventNotificationDelegate class is responsible for providing
 * all of the notification messages for an object that has had a change in its identity.
 **/

public class ChangeIdentityEventNotificationDelegate
        extends StandardEventNotificationDelegate
        implements Externalizable {
    private static final String RESOURCE =
        "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = ChangeIdentityEventNotificationDelegate.class.getName();

        /**
     * The identity of the object prior to changing its identity.
     * @see #getOldIdentity
     * @see #setOldIdentity
     */
    private WTMessage oldIdentity;

    static final long serialVersionUID = 1;
    public static final long EXTERNALIZATION_VERSION_UID = 6559761781500965157L;

    protected static final long OLD_FORMAT_VERSION_UID = -5634012627776512958L;

    private static final Logger logger = LogR.getLogger("wt.events.eventNotificationDelegates.ChangeIdentityEventNotificationDelegate");

    /**
     * @serialData Version for serialization.  For evolution rules, see "Evolution Mechanics" in the windchill documentation set.
     **/
    public void writeExternal(java.io.ObjectOutput output)
                    throws IOException {
        // The version id comes first, then superclass data, then oldIdentity. Both read paths
        // expect this order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

        output.writeObject(oldIdentity);
    }

    /**
     * @serialData Read version of serialized object.
     **/
    public void readExternal(java.io.ObjectInput input)
                    throws IOException, java.lang.ClassNotFoundException {
        long version = input.readLong();

        readVersion(this, input, version, false, false);
    }

    /**
     * Dispatches on the stream's version id. Non-current ids go through readOldVersion, and a
     * PDSObjectInput asks for the stored object to be rewritten in the current format.
     */
    protected boolean readVersion(ChangeIdentityEventNotificationDelegate thisObj, java.io.ObjectInput input,
                    long version, boolean subClass, boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion6559761781500965157L(input, version, recursed);
        }
        boolean success = readOldVersion(input,version,subClass,recursed);

        if (input instanceof wt.pds.PDSObjectInput) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return success;
    }

    private boolean readOldVersion(java.io.ObjectInput input, long version,
                    boolean subClass, boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        boolean success = true;

        if (version == OLD_FORMAT_VERSION_UID) {
            // The old format holds only oldIdentity, with no superclass data before it.
            oldIdentity = (WTMessage) input.readObject();

        } else {
            // In a recursive call the superclass part is already consumed, so an unknown id is
            // rejected as incompatible.
            if (recursed) {
                throw new InvalidClassException(CLASSNAME,
                                "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
            }

            // The id is treated as a superclass version. Unless the read failed, this is a
            // subclass read, or the id is 6737778411819379069L, this class's version id follows
            // and is dispatched with recursed set.
            success = super.readVersion(this, input, version, false, false);
            if (success && !subClass &&
                            (version != 6737778411819379069L)) {
                // call for next version
                long nextVersion = input.readLong();
                readVersion(this, input, nextVersion, false, true);
            }
        }

        return success;
    }

    /**
     * Get the prior identity of the object.
     * @return the prior identity of the object.
     * @see #oldIdentity
     **/
    public WTMessage getOldIdentity() {
        return oldIdentity;
    }

    /**
     * Set the prior identity of the object.
     * @param oldid the prior identity of the object.
     **/
    public void setOldIdentity(WTMessage oldid) {
        oldIdentity = oldid;
    }

    /**
     * Initialize the change identity notification delegate.
     *
     * @param keyedEvent the event being processed.
     * @param eventTarget the target object.
     * @param operation the delegate initialization operation.
     */
    public void initialize(KeyedEvent keyedEvent,
            Object eventTarget, DelegateInitializeOperation operation)
            throws WTException {
        initialize(keyedEvent, eventTarget, operation, (DelegateObjectAttributeValuesCache) null);
    }

    /**
     * Initialize the change identity notification delegate.
     *
     * @param keyedEvent the event being processed.
     * @param eventTarget the target object.
     * @param operation the delegate initialization operation.
     * @param objectAttributeValuesCache   Delegate object attribute value cache for groups of delegates.
     *   
     */
    public void initialize(KeyedEvent keyedEvent,
            Object eventTarget, DelegateInitializeOperation operation,
            DelegateObjectAttributeValuesCache objectAttributeValuesCache)
            throws WTException {
        
        if (keyedEvent == null || operation == null) {
        	return;
        }
        
        // The flag is read before super.initialize, so the old identity is looked up only if
        // common attributes were uninitialized on entry.
        boolean synccheck = isCommonAttributesInitialized();
        super.initialize(keyedEvent, eventTarget, operation, objectAttributeValuesCache);
        
        if (!synccheck) {
        	setCommonAttributes(keyedEvent, eventTarget, null);
        }
    }
    
    protected boolean isCachingObjectAttributeValues() {
    	return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection eventTargets,
            DelegateObjectAttributeValuesCache objectAttributeValuesCache) {
    	// no object attributes required
    }

    private boolean readVersion6559761781500965157L(java.io.ObjectInput input, long version,
                    boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        // When recursed, the superclass data was already read during the old-version path.
        if (!recursed) {
            super.readExternal(input);
        }

        oldIdentity = (WTMessage) input.readObject();

        return true;
    }

    /**
     * Both arguments must be non-null, and the event must be a ChangeIdentitySummaryEvent or the
     * cast fails.
     */
    private void setCommonAttributes(KeyedEvent keyedEvent,
            Object eventTarget, Object noset) throws WTException {

        Assert.NON_NULL(keyedEvent);
        Assert.NON_NULL(eventTarget);

        ChangeIdentitySummaryEvent changeIdentityEventNotification = null;
        ObjectIdentifier targetID = null;

        targetID = getTargetID(eventTarget);
        changeIdentityEventNotification = (ChangeIdentitySummaryEvent) keyedEvent;

        logger.debug("====> ChangeIdentityEventNotificationDelegate.setCommonAttributes");
        logger.debug("     new identity:" + wt.identity.IdentityFactory.getDisplayIdentity(eventTarget));

        // The old identity is looked up by the target's ObjectIdentifier. When there is no entry,
        // oldIdentity keeps its current value.
        WTMessage oldID = (WTMessage) changeIdentityEventNotification.getOldObjectMap().get(targetID);
        if (oldID != null) {
            logger.debug("     old identity:" + oldID);
            setOldIdentity(oldID);
        } else {
            logger.debug("     old identity: null");
        }
    }
}

package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import wt.events.KeyedEvent;
import wt.events.summary.NewViewVersionSummaryEvent;
import wt.events.summary.OneOffVersionSummaryEvent;
import wt.events.summary.ReviseNewVersionSummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;

/**
 * Class to hold Version Control specific information on version control event notifications.
 * This class will be instantiated through the MethodContext mechanism, instantiating the notification object
 * or notification delivery object is not required. The instance will then be attached to the MethodContext to
 * make the creation specific information available to the various delivery mechanisms that require it.
 *
 */
public class VersionEventNotificationDelegate extends StandardEventNotificationDelegate
                implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    /**
     * Used in the InvalidClassException message for an unmatched nested version.
     */
    private static final String CLASSNAME = VersionEventNotificationDelegate.class.getName();
    /**
     * Written and read in the order sourceBranchID, sourceObjectID, sourceObjectIdentity. They
     * describe the source object, which for the summary events is the previous iteration.
     */
    private WTMessage sourceObjectIdentity;
    private ObjectIdentifier sourceObjectID;
    private long sourceBranchID;

    /**
     * Java serialization still compares this for Externalizable classes, so changing it breaks
     * reading of existing streams.
     */
    static final long serialVersionUID = 1;

    /**
     * WC pattern (de)serialization information.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 7994024694228748546L;
    /**
     * A stream that starts with OLD_FORMAT_VERSION_UID holds only the three source fields, with no
     * superclass data.
     */
    protected static final long OLD_FORMAT_VERSION_UID   = 4867480774758558544L;

    /**
     * Writes this <code>Externalizable</code> object to the specified object output
     * data stream.
     * @param output the stream to write this object to.
     * @exception   IOException Any I/O exception which may occur.
     **/
    @Override
    public void writeExternal(ObjectOutput output)
                throws IOException
    {
        // The marker must come first so readExternal can pick a layout before reading anything
        // else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // This order must match readVersion_7994024694228748546L and the old-format branch: long,
        // ObjectIdentifier, WTMessage.
        output.writeLong(sourceBranchID);
        output.writeObject(sourceObjectID);
        output.writeObject(sourceObjectIdentity);
    }

    /**
     * Reads this <code>Externalizable</code> object from the specified object input
     * data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception   IOException Any I/O exception which may occur.
     * @exception   ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    @Override
    public void readExternal(ObjectInput input)
                throws IOException, ClassNotFoundException
    {
       // Consumes the marker written by writeExternal and reads as top level, so the superclass
       // data is read too.
       long version = input.readLong();
       readVersion(this, input, version, false, false);
    }

    /**
     * Reads a version of this <code>Externalizable</code> object from the specified
     * object input data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception   IOException Any I/O exception which may occur.
     * @exception   ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    protected boolean readVersion(VersionEventNotificationDelegate thisObject,
                                 java.io.ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        final int useOldPolicy = 1;

        if (version == EXTERNALIZATION_VERSION_UID) {
            // Current layout: superclass data, skipped on nested calls, followed by the three
            // source fields.
            return readVersion_7994024694228748546L ( input, version, isNestedVersionCall);
        } else {
            // Any other version is an older layout. After reading from a PDSObjectInput, a rewrite
            // is requested through EvolvableHelper, but not if reading throws.
            boolean result =  readOldVersion(input, version, isSuperReadExternalCall, isNestedVersionCall);
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
            return result;
        }
    }

    /**
     * Reads an old version of this <code>Externalizable</code> object from the specified
     * object input data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception   IOException Any I/O exception which may occur.
     * @exception   ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    private boolean readOldVersion(ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        boolean result = true;

        // The old format holds this class's three fields only.
        if (version == OLD_FORMAT_VERSION_UID) {

            this.sourceBranchID = input.readLong();
            this.sourceObjectID = (ObjectIdentifier)input.readObject();
            this.sourceObjectIdentity = (WTMessage)input.readObject();

        } else if (isNestedVersionCall) {
            // A nested call has already consumed the superclass data, so only this class's own
            // versions are valid here.
            throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
                        " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        } else {
            // The superclass reads its part for this version. A false result skips this class's
            // trailing version.
            result = super.readVersion(this, input, version, false, false);

            // the superclass's current format is followed by this class's own version
            if (result && !isSuperReadExternalCall &&  version != 6737778411819379069L) {
                // Reads this class's version, written after the superclass data, in nested mode.
                // No trailing long is read when the version equals the literal above.
                long superuid = input.readLong();
                readVersion(this, input, superuid, false, true);
            }
        }
        return result;
    }


    /**
     * Get the value of SourceObjectIdentity.
     * @return Value of SourceObjectIdentity.
     */
    public WTMessage getSourceObjectIdentity()
    {
        return sourceObjectIdentity;
    }

    /**
     * Set the value of SourceObjectIdentity.
     * @param v  Value to assign to SourceObjectIdentity.
     */
    public void setSourceObjectIdentity(WTMessage  v)
    {
        this.sourceObjectIdentity = v;
    }

    /**
     * Get the value of SourceObjectID.
     * @return Value of SourceObjectID.
     */
    public ObjectIdentifier getSourceObjectID()
    {
        return sourceObjectID;
    }

    /**
     * Set the value of SourceObjectID.
     * @param v  Value to assign to SourceObjectID.
     */

    public void setSourceObjectID(ObjectIdentifier v)
    {
        this.sourceObjectID = v;
    }

    /**
     * Get the value of SourceBranchID.
     * @return Value of SourceBranchID.
     */
    public long getSourceBranchID()
    {
        return sourceBranchID;
    }

    /**
     * Set the value of SourceBranchID.
     * @param v  Value to assign to SourceBranchID.
     */
    public void setSourceBranchID(long  v)
    {
        this.sourceBranchID = v;
    }

    /**
     * Initialize the delegate with information about the event, object and operation to perform.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by the addEvent(...)
     * method of the notification event interface while the real-time notification
     * event is being created and queued for delivery.</EM>
     * @param e Event.
     * @param object Business object.
     * @param operation Operation to perform (set all, or notify only subscription attributes).
     */
    @Override
    public void initialize(KeyedEvent e,
                       Object object,
                       DelegateInitializeOperation operation)
        throws WTException
    {
        initialize(e,object,operation,null);
    }

    /**
     * Initialize the delegate with information about the event, object and operation to perform.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by the addEvent(...)
     * method of the notification event interface while the real-time notification
     * event is being created and queued for delivery.</EM>
     * @param e Event.
     * @param object Business object.
     * @param operation Operation to perform (set all, or notify only subscription attributes).
     * @param cache A cache containing attribute values for the object.
     */
    @Override
    public void initialize(KeyedEvent e,
                       Object object,
                       DelegateInitializeOperation operation,
                       DelegateObjectAttributeValuesCache cache)
        throws WTException
    {
        // A null event or operation returns before super.initialize, so nothing is set.
        if ( e==null ) return;
        if ( operation==null ) return;

        // remember initialized state before calling super...
        boolean wasAllAlreadyInitialized = isCommonAttributesInitialized();
        // Both flags are taken before super.initialize, so this class's attributes are set
        // according to the state at entry, not the state the superclass leaves.
        boolean wasNotifyAlreadyInitialized = isNotifyAttributesInitialized();

        // set attributes from superclass
        super.initialize(e,object,operation,cache);

        // only initialize this delegate's attributes if previous state was NOT AllSet
        if ( !wasAllAlreadyInitialized )
        {
            // set attributes of this delegate
            setCommonAttributes(e,object,null);
        }

        // only initialize notify-only attributes if previous state was NOT NotifyOnlySet
        if ( !wasNotifyAlreadyInitialized )
        {
            // Notify targets are set only for these two operations. They run after
            // setCommonAttributes because they copy the source IDs it records.
            if ( operation == DelegateInitializeOperation.SET_ALL_ATTRS ||
                 operation == DelegateInitializeOperation.SET_NOTIFY_ATTRS )
            {
                // set notify-only attributes of this delegate
                setNotifyOnlyAttributes(e,object,null);
            }
        }
    }

    /**
     *  Set source object information from the given object.
     */
    public void setSourceObjectInformation(Object object)
        throws WTException
    {


        // A null object leaves all three source fields as they were. Nothing is cleared.
        if ( object!=null )
        {
            // The locale is used only when the display identity is not already a WTMessage.
            Locale l = WTContext.getContext().getLocale();
            ObjectIdentifier sObjectID = null;
            WTMessage identity = null;
            long sBranchID = 0;

            LocalizableMessage lmess =  IdentityFactory.getDisplayIdentity(object);

            // The identity is always stored as a WTMessage. Any other LocalizableMessage is
            // localized now and wrapped as entry 1 of RESOURCE, so its text is fixed in this
            // locale.
            if (lmess instanceof WTMessage) {
                identity = (WTMessage)lmess;
            } else {
                Object args[] = { lmess.getLocalizedMessage(l) };
                identity = new WTMessage(RESOURCE, "1", args);
            }

            // The object must be Persistable, or this cast throws ClassCastException.
            sObjectID = PersistenceHelper.getObjectIdentifier((Persistable)object);

            // Non-Iterated objects get branch ID 0.
            if ( (object instanceof Iterated ) ) {
                sBranchID = VersionControlHelper.getBranchIdentifier((Iterated)object);
            }

            // All three fields are set together, so they always describe the same object.
            setSourceObjectIdentity(identity);
            setSourceObjectID(sObjectID);
            setSourceBranchID(sBranchID);
        }
    }

    /**
     * Return flag indicating whether to cache object attribute values during delegate initialization.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by #addEvent(...,Delegate) method
     * of an Event while the real-time Event is being created.</EM>
     */
    @Override
    protected boolean isCachingObjectAttributeValues()
    {
        // setCommonAttributes reads the source from the event, not from a cache, so none is
        // requested. The caching hook below is a no-op to match.
        return false;  // default is do not cache for this delegate.
    }

    /**
     * Cache object attribute values for delegate.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by #addEvent(...,Delegate) method
     * of an Event while the real-time Event is being created.</EM>
     * @param objects
     * @param cache
     */
    @Override
    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects,
                            DelegateObjectAttributeValuesCache cache)
    {
        return; // do nothing for this delegate.
    }


    /**
     * Reads a version of this <code>Externalizable</code> object from the specified
     * object input data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception   IOException Any I/O exception which may occur.
     * @exception   ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    private  boolean readVersion_7994024694228748546L(ObjectInput input,
                            long v,
                            boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        // Nested calls come from readOldVersion after the superclass part has been read. Reading
        // it again would misalign the stream.
        if ( !isNestedVersionCall )
        {
            super.readExternal(input);
        }

        // Same order as writeExternal.
        this.sourceBranchID = input.readLong();
        this.sourceObjectID = (ObjectIdentifier)input.readObject();
        this.sourceObjectIdentity = (WTMessage)input.readObject();

        return true;
    }

    /**
     * Set common attributes for any event and object.
     * @param e
     * @param object
     * @param cache
     * @throws WTException
     */
    private void setCommonAttributes(KeyedEvent e,
                                     Object object,
                                     Object cache)
        throws WTException
    {
        Assert.NON_NULL(e);

        Assert.NON_NULL(object);

        // the source object is the previous iteration recorded on the summary event
        ObjectIdentifier tid = getTargetID(object);

        // Only the three summary event types carry a source map. For any other event, or with no
        // entry for the target ID, prevIter stays null and the source fields are left unchanged.
        Object prevIter = null;
        if (e instanceof NewViewVersionSummaryEvent) {
            prevIter = ((NewViewVersionSummaryEvent) e).getSourceObjectMap().get(tid);
        } else if (e instanceof OneOffVersionSummaryEvent) {
            prevIter = ((OneOffVersionSummaryEvent) e).getSourceObjectMap().get(tid);
        } else if (e instanceof ReviseNewVersionSummaryEvent) {
            prevIter = ((ReviseNewVersionSummaryEvent) e).getSourceObjectMap().get(tid);
        }
        setSourceObjectInformation(prevIter);
    }


    /**
     * Set values for the attributes needed for real-time notifications.
     * @param e
     * @param object
     * @param cache Object attribute values.
     * @throws WTException
     */

    private void setNotifyOnlyAttributes(KeyedEvent e, Object object, Object cache) throws WTException
    {
        Assert.NON_NULL(e);

        Assert.NON_NULL(object);

        // what we really need to record for the notifyonly delgate is the source object
        setNotifySubscriptionTargetBranchID(getSourceBranchID());
        // These copy whatever setCommonAttributes recorded. With no source they are 0 and null.
        setNotifySubscriptionTargetObjectID(getSourceObjectID());
    }


}

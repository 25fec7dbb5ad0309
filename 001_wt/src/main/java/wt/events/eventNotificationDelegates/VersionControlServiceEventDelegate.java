package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServiceEvent;

/**
 * Class to hold Version Control specific information on version control backbone service event notifications.
 * This class will be instantiated through the MethodContext mechanism, instantiating the notification object
 * or notification delivery object is not required. The instance will then be attached to the MethodContext to
 * make the creation specific information available to the various delivery mechanisms that require it.
 *
 */
public class VersionControlServiceEventDelegate extends VersionEventNotificationDelegate
                implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    /**
     * Used in the InvalidClassException message when a nested read meets an unknown version.
     */
    private static final String CLASSNAME = VersionControlServiceEventDelegate.class.getName();
    /**
     * Java serialization still compares this for Externalizable classes, so changing it breaks
     * reading of existing streams.
     */
    static final long serialVersionUID = 1;

    /**
     * WC pattern (de)serialization information.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -6329122562750748299L;
    /**
     * This class has no serialized fields of its own. A stream with OLD_FORMAT_VERSION_UID has
     * nothing further to read at this level.
     */
    protected static final long OLD_FORMAT_VERSION_UID   = 8035947095842160686L;

    /**
     * Event key of the new version event.
     */
    static final String NEW_VERSION_EVENT = "*/wt.vc.VersionControlServiceEvent/NEW_VERSION";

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
        // Only the marker and the superclass data are written. Every read path must expect no
        // fields of this class.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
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
       // Consumes the marker written by writeExternal, then dispatches on it as a top-level,
       // non-nested read.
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
    protected boolean readVersion(VersionControlServiceEventDelegate thisObject,
                                 java.io.ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        final int useOldPolicy = 1;

        if (version == EXTERNALIZATION_VERSION_UID) {
            // The current layout is only the superclass data.
            return readVersion_6329122562750748299L ( input, version, isNestedVersionCall);
        } else {
            // Any other version is an older layout. Reading it from a PDSObjectInput requests a
            // rewrite through EvolvableHelper, but not if reading throws.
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

        if (version == OLD_FORMAT_VERSION_UID) {
            // the old format holds no data of its own
        } else if (isNestedVersionCall) {
            // A nested call has already consumed the superclass data, so only this class's own
            // versions are valid here.
            throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
                        " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        } else {
            // The version belongs to the superclass, which reads its own part, including its own
            // nested chain.
            result = super.readVersion(this, input, version, false, false);

            // the superclass's current format is followed by this class's own version
            if (result && !isSuperReadExternalCall &&
                version != VersionEventNotificationDelegate.EXTERNALIZATION_VERSION_UID) {
                // If the version is VersionEventNotificationDelegate's current UID, nothing
                // follows the superclass data. For any other superclass version, a trailing long
                // for this class is read and handled in nested mode.
                long superuid = input.readLong();
                readVersion(this, input, superuid, false, true);
            }
        }
        return result;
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
        // Both flags are taken before super.initialize, which runs the superclass's own private
        // setCommonAttributes and setNotifyOnlyAttributes. This class then replaces the source
        // information and derives the notify targets again from it.
        boolean wasNotifyAlreadyInitialized = isNotifyAttributesInitialized();

        // set attributes from superclass
        super.initialize(e,object,operation,cache);

        // only initialize this delegate's attributes if previous state was NOT AllSet
        if (!wasAllAlreadyInitialized) {
            // set attributes of this delegate
            setCommonAttributes(e,object,null);
        }

        // only initialize notify-only attributes if previous state was NOT NotifyOnlySet
        if (!wasNotifyAlreadyInitialized) {
            // Notify targets are set only for SET_ALL_ATTRS or SET_NOTIFY_ATTRS. They come after
            // any setCommonAttributes call above, so they copy the predecessor's IDs.
            if (operation == DelegateInitializeOperation.SET_ALL_ATTRS ||
                operation == DelegateInitializeOperation.SET_NOTIFY_ATTRS) {
                // set notify-only attributes of this delegate
                setNotifyOnlyAttributes(e,object,null);
            }
        }
    }

    /**
     * Reads a version of this <code>Externalizable</code> object from the specified
     * object input data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception   IOException Any I/O exception which may occur.
     * @exception   ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    private  boolean readVersion_6329122562750748299L(ObjectInput input,
                            long v,
                            boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        // A nested read skips the superclass part already consumed. There are no fields of this
        // class to read.
        if ( !isNestedVersionCall ) super.readExternal(input);
        return true;
    }

    /**
     * Set common attributes for any event and object.
     *
     */
    private void setCommonAttributes(KeyedEvent e,
                                     Object object,
                                     Object cache)
        throws WTException
    {
        Assert.NON_NULL(e);

        Assert.NON_NULL(object);

        if ( (Object) e instanceof VersionControlServiceEvent ) {
            // Only an exact match on the NEW_VERSION key records the predecessor. Other keys and
            // event types keep the source the superclass set.
            if ( e.getEventKey().equals( NEW_VERSION_EVENT ) ) {
                // record the predecessor iteration as the source object
                Iterated pred = VersionControlHelper.service.predecessorOf((Iterated) object);
                // For NEW_VERSION the object must be Iterated, or the cast throws
                // ClassCastException. A null predecessor leaves the source fields unchanged,
                // because setSourceObjectInformation ignores null.
                setSourceObjectInformation(pred);
            }
        }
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
        // Subscription targets copy the current source. They are 0 and null if no source was ever
        // set on this instance.
        setNotifySubscriptionTargetObjectID(getSourceObjectID());
    }


}

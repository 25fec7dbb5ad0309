package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.representation.ViewEvent;
import wt.util.Assert;
import wt.util.WTException;

/**
 *     Class to hold Representation specific information on representation notifications.
 *     This class will be instantiated through the MethodContext mechanism, instantiating
 *     the notification object or notification delivery object is not required. The
 *     instance will then be attatched to the MethodContext to make the creation specific
 *     information available to the various delivery mechanisms that require it.
 *
 */
public class ViewRepresentationsEventNotificationDelegate extends StandardEventNotificationDelegate
            implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    /**
     * Used in the InvalidClassException message for an unmatched nested version, and as the
     * heading line of toString.
     */
    private static final String CLASSNAME = ViewRepresentationsEventNotificationDelegate.class.getName();

    /**
     * The only field this class serializes, written after the superclass data.
     */
    private String representationName;

    /**
     * Java serialization still compares this for Externalizable classes, so changing it breaks
     * reading of existing streams.
     */
    static final long serialVersionUID = 1;

    /**
     * WC pattern (de)serialization information.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 9073827090396389781L;
    /**
     * A stream that starts with OLD_FORMAT_VERSION_UID holds only representationName, with no
     * superclass data.
     */
    protected static final long OLD_FORMAT_VERSION_UID   = 8018044250478368358L;


    /**
     * Writes this <code>Externalizable</code> object to the specified object output
     * data stream.
     * @param output the stream to write this object to.
     * @exception IOException Any I/O exception which may occur.
     **/
    @Override
    public void writeExternal(ObjectOutput output)
                throws IOException
    {
        // The marker must come first so readExternal can pick a layout before reading anything
        // else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

        // Must stay the last value written, matching readVersion_9073827090396389781L and the
        // old-format branch.
        output.writeObject(this.representationName);
    }

    /**
     * Reads this <code>Externalizable</code> object from the specified object input
     * data stream.
     * @param input the stream to read data from in order to restore the object.
     * @exception IOException Any I/O exception which may occur.
     * @exception ClassNotFoundException   Class of a serialized object cannot be found.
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
     * @exception IOException Any I/O exception which may occur.
     * @exception ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    protected boolean readVersion(ViewRepresentationsEventNotificationDelegate thisObject,
                                 java.io.ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        final int useOldPolicy = 1;

        if (version == EXTERNALIZATION_VERSION_UID) {
            // Current layout: superclass data, skipped on nested calls, followed by
            // representationName.
            return readVersion_9073827090396389781L ( input, version, isNestedVersionCall);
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
     * @exception IOException Any I/O exception which may occur.
     * @exception ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    private boolean readOldVersion(ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        boolean result = true;

        if (version == OLD_FORMAT_VERSION_UID) {

            this.representationName = (String)input.readObject();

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
     * Get the name of the representation object.
     * @return The Representation Name.
     */
    public String getRepresentationName()
    {
        return this.representationName;
    }

    /**
     * Set the name of the representation object.
     * @param rep  Current Representation Name
     */
    public void setRepresentationName(String rep)
    {
        this.representationName = rep;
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
     * @param cache
     */
    @Override
    public void initialize(KeyedEvent e,
                       Object object,
                       DelegateInitializeOperation operation,
                       DelegateObjectAttributeValuesCache cache)
        throws WTException
    {
        // A null event or operation returns before super.initialize. The flag is taken before
        // super.initialize, so this class acts on the state at entry.
        if ( e==null ) return;
        if ( operation==null ) return;

        // remember initialized state before calling super...
        boolean wasAllAlreadyInitialized = isCommonAttributesInitialized();

        // set attributes from superclass
        super.initialize(e,object,operation,cache);

        // only initialize this delegate's attributes if previous state was NOT AllSet
        if ( !wasAllAlreadyInitialized )
        {
            // set attributes of this delegate
            setCommonAttributes(e,object,null);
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
        // setCommonAttributes takes the name from the event, not from a cache, so none is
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
     * @exception IOException Any I/O exception which may occur.
     * @exception ClassNotFoundException   Class of a serialized object cannot be found.
     **/
    private  boolean readVersion_9073827090396389781L(ObjectInput input,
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

        this.representationName = (String)input.readObject();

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

        // The event must be a ViewEvent, or this cast throws ClassCastException.
        ViewEvent ve = (ViewEvent)(Object)e;

        // representation name and content file name from the event
        String rep = ve.getRepresentationName();
        String file = ve.getContentFilename();

        // Examples: rep Default with file a.pvz gives "Default (a.pvz)". rep alone gives "Default
        // " with a trailing space. File alone gives "(a.pvz)". When both are null or blank, the
        // name is the empty string.
        String representationName = "";

        // Whitespace-only values are skipped, but a kept value is appended untrimmed.
        if ( rep != null && rep.trim().length() > 0 ) {
                representationName += rep + " ";
        }

        if ( file != null && file.trim().length() > 0 ) {
            representationName += "(" + file + ")";
        }

        setRepresentationName(representationName);

    }

    /**
     * Heads the superclass output with this class name.
     */
    @Override
    public String toString() {
        return CLASSNAME + ":\n" + super.toString();
    }

}

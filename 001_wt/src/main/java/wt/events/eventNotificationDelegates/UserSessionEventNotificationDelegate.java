package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.audit.AuditHelper;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pds.PDSObjectInput;
import wt.session.SessionHelper;
import wt.session.SessionUserAuditEvent;
import wt.util.Assert;
import wt.util.WTException;

/**
 * Class to hold UserSessionEvent specific information on user session notifications. This class will be instantiated
 * through the MethodContext mechanism, instantiating the notification object or notification delivery
 * object is not required. The instance will then be attached to the MethodContext to make the creation specific
 * information available to the various delivery mechanisms that require it.
 *
 */
public class UserSessionEventNotificationDelegate extends StandardEventNotificationDelegate
            implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    /**
     * Used in the InvalidClassException message for an unmatched nested version, and as the
     * heading line of toString.
     */
    private static final String CLASSNAME = UserSessionEventNotificationDelegate.class.getName();

    /**
     * These fields are written and read in the order concurrencyValue, eventType, orgUserType,
     * siteUserType. orgUserType comes before siteUserType on the stream, unlike the declaration
     * order.
     */
    private int concurrencyValue;
    private String eventType;
    private String siteUserType;
    private String orgUserType;

    /**
     * Java serialization still compares serialVersionUID for Externalizable classes, so changing
     * it stops existing streams from being read.
     */
    static final long serialVersionUID = 1;

    /**
     * WC pattern (de)serialization information.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -4024695332346929053L;
    /**
     * EXTERNALIZATION_VERSION_UID is the first long writeExternal writes, and readVersion
     * dispatches on it. A stream that starts with OLD_FORMAT_VERSION_UID holds only this class's
     * four fields, with no superclass data before them.
     */
    protected static final long OLD_FORMAT_VERSION_UID   = -8611875653162192810L;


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
        // else. Superclass data follows it, then this class's fields.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // This order must match readVersion_4024695332346929053L and the old-format branch of
        // readOldVersion: an int, then eventType, orgUserType and siteUserType.
        output.writeInt(concurrencyValue);
        output.writeObject(this.eventType);
        output.writeObject(this.orgUserType);
        output.writeObject(this.siteUserType);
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
       // Consumes the marker written by writeExternal. A top-level read is never nested, so the
       // superclass data is read as well.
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
    protected boolean readVersion(UserSessionEventNotificationDelegate thisObject,
                                 java.io.ObjectInput input,
                                 long version,
                                 boolean isSuperReadExternalCall,
                                 boolean isNestedVersionCall)
                throws IOException, ClassNotFoundException
    {
        final int useOldPolicy = 1;

        if (version == EXTERNALIZATION_VERSION_UID) {
            // Current layout: superclass data, skipped on nested calls, followed by this class's
            // fields.
            return readVersion_4024695332346929053L ( input, version, isNestedVersionCall);
        } else {
            // Any other version is an older layout. When it came from a PDSObjectInput,
            // EvolvableHelper is asked to rewrite the stored object. No request is made if reading
            // throws.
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
        // There are three cases: the old format with this class's fields only, an unknown version
        // during a nested read (fatal), or a version that belongs to the superclass.
        boolean result = true;

        if (version == OLD_FORMAT_VERSION_UID) {

            this.concurrencyValue = input.readInt();

            this.eventType = (String)input.readObject();
            this.orgUserType = (String)input.readObject();
            this.siteUserType = (String)input.readObject();

        } else if (isNestedVersionCall) {
            // A nested call has already consumed the superclass data, so only this class's own
            // versions are valid here. Anything else means the stream does not match this class.
            throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
                        " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        } else {
            // The superclass reads its part for this version. A false result skips the trailing
            // version and fields of this class.
            result = super.readVersion(this, input, version, false, false);

            // the superclass's current format is followed by this class's own version
            if (result && !isSuperReadExternalCall &&  version != 6737778411819379069L) {
                // Reads the version this class wrote after the superclass data, then reads its
                // fields in nested mode so super.readExternal is not run twice. No trailing long
                // is read when the version equals the literal above.
                long superuid = input.readLong();
                readVersion(this, input, superuid, false, true);
            }
        }
        return result;
    }


    /**
     * Get the value of ConcurrencyValue.
     * @return Value of ConcurrencyValue.
     */
    public int getConcurrencyValue()
    {
        return concurrencyValue;
    }

    /**
     * Set the value of ConcurrencyValue.
     * @param v  Value to assign to ConcurrencyValue.
     */
    public void setConcurrencyValue(int  v)
    {
        this.concurrencyValue = v;
    }

    /**
     * Get the value of the eventType.
     * @return The eventType.
     */
    public String getEventType()
    {
        return this.eventType;
    }

    /**
     * Set the value of the eventType.
     * @param event  Event type value to assign.
     */
    public void setEventType(String event)
    {
        this.eventType = event;
    }

    /**
     * Get the value of the siteUserType.
     * @return The siteUserType.
     */
    public String getSiteUserType()
    {
        return this.siteUserType;
    }

    /**
     * Set the value of the siteUserType.
     * @param suserType  Site user type value to assign.
     */
    public void setSiteUserType(String suserType)
    {
        this.siteUserType = suserType;
    }

    /**
     * Get the value of the orgUserType.
     * @return The orgUserType.
     */
    public String getOrgUserType()
    {
        return this.orgUserType;
    }

    /**
     * Set the value of the orgUserType.
     * @param ouserType  Org user type value to assign.
     */
    public void setOrgUserType(String ouserType)
    {
        this.orgUserType = ouserType;
    }

    /**
     * Initialize the delegate with information about the event, object and operation to perform.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by the addEvent(...)
     * method of the notification event interface while the real-time notification
     * event is being created and queued for delivery.</EM>
     * @param event Event.
     * @param object Business object.
     * @param operation Operation to perform (set all, or notify only subscription attributes).
     */
    @Override
    public void initialize(KeyedEvent event,
                       Object object,
                       DelegateInitializeOperation operation)
        throws WTException
    {
        initialize(event,object,operation,null);
    }

    /**
     * Initialize the delegate with information about the event, object and operation to perform.
     * <p>
     * <EM>Note: the intended use for this method is to be invoked by the addEvent(...)
     * method of the notification event interface while the real-time notification
     * event is being created and queued for delivery.</EM>
     * @param event Event.
     * @param object Business object.
     * @param operation Operation to perform (set all, or notify only subscription attributes).
     * @param cache A cache containing attribute values for the object.
     */
    @Override
    public void initialize(KeyedEvent event,
                       Object object,
                       DelegateInitializeOperation operation,
                       DelegateObjectAttributeValuesCache cache)
        throws WTException
    {
        // A null event or operation leaves the delegate untouched, and super.initialize is not
        // called. The initialized flag is taken before super.initialize, so this class acts on the
        // state at entry.
        if ( event==null ) return;
        if ( operation==null ) return;

        // remember initialized state before calling super...
        boolean wasAllAlreadyInitialized = isCommonAttributesInitialized();

        // set attributes from superclass
        super.initialize(event,object,operation,cache);

        // only initialize this delegate's attributes if previous state was NOT AllSet
        if ( !wasAllAlreadyInitialized )
        {
            // set attributes of this delegate
            setCommonAttributes(event,object,null);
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
        // setCommonAttributes takes nothing from a cache, so none is requested. The caching hook
        // below is a no-op to match.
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
    private  boolean readVersion_4024695332346929053L(ObjectInput input,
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
        this.concurrencyValue = input.readInt();

        this.eventType = (String)input.readObject();
        this.orgUserType = (String)input.readObject();
        this.siteUserType = (String)input.readObject();

        return true;
    }

    /**
     * Set common attributes for any event and object.
     * @param event
     * @param object
     * @param cache
     * @throws WTException
     */
    private void setCommonAttributes(KeyedEvent event,
                                     Object object,
                                     Object cache)
        throws WTException
    {
        Assert.NON_NULL(event);

        setConcurrencyValue(((SessionUserAuditEvent)(Object)event).getConcurrency());
        setEventType(((SessionUserAuditEvent)(Object)event).getEvent());

        WTUser user = null;
        // The user comes from the event's principal reference, or from the current session
        // principal when that reference is null. Either principal is cast to WTUser.
        if ((Object)event instanceof SessionUserAuditEvent) {
            WTPrincipalReference principalref = ((SessionUserAuditEvent)(Object)event).getPrincipalReference();
            if ( principalref != null ) {
                user = (WTUser) principalref.getPrincipal();
            } else {
                user = (WTUser) SessionHelper.manager.getPrincipal();
            }
        } else {
            user = (WTUser) SessionHelper.manager.getPrincipal();
        }

        // With no user, the organization is treated as empty below.
        String userOrg = null;
        if (user != null) {
            userOrg = user.getOrganizationName();
        }

        String SiteName = AuditHelper.SITE_ORG_NAME;
        String ContainerOrgName = "";

        // Only a WTContained object supplies a container. Otherwise, or when there is no
        // container, the compared name stays empty.
        if (object instanceof WTContained) {
            WTContainer container = WTContainerHelper.getContainer((WTContained)object);
            if (container != null) {
                ContainerOrgName = container.getName();
            }
        }

        if (userOrg == null)  {
            userOrg = "";
        }

        // compare the user's organization with the site organization and the container name
        if (userOrg.equals(SiteName)) {
            // siteUserType is internal only when the user's organization equals
            // AuditHelper.SITE_ORG_NAME exactly. String.equals is case-sensitive.
            setSiteUserType("internal");
        } else {
            setSiteUserType("external");
        }

        // orgUserType is internal only for a non-empty organization equal to the container name.
        // For example, organization Sales in a container named Sales gives internal. An empty
        // organization never matches, even when the container name is also empty.
        if (!userOrg.equals("") && userOrg.equals(ContainerOrgName)) {
            setOrgUserType("internal");
        } else {
            setOrgUserType("external");
        }
    }

    @Override
    public String toString() {
        // Heads the superclass output with this class name.
        return CLASSNAME + ":\n" + super.toString();
    }

}

package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.Timestamp;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.lifecycle.State;
import wt.meeting.Meeting;
import wt.meeting.actionitem.ActionItem;
import wt.meeting.actionitem.ActionItemHealthStatus;
import wt.meeting.actionitem.ActionItemPriority;
import wt.meeting.actionitem.ActionItemStatus;
import wt.meeting.actionitem.DiscreteActionItem;
import wt.meeting.actionitem.SourceOfActionItem;
import wt.org.WTPrincipalReference;
import wt.util.Assert;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/**
 * The ActionItemEventNotificationDelegate class is responsible for providing
 * all the notification messages for an action item.
 **/

public class ActionItemEventNotificationDelegate
        extends StandardEventNotificationDelegate
        implements Externalizable {
        
    private static final String RESOURCE =
        "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = ActionItemEventNotificationDelegate.class.getName();

    /**
     * The percent complete for the action item.
     * @see #getPercentComplete
     * @see #setPercentComplete
     */
    private int percentComplete;
    
    /**
     * The item description for the action item.
     * @see #getDescription
     * @see #setDescription
     */
    private String description;
    
    /**
     * The health status of the action item.
     * @see #getHealthStatus
     * @see #setHealthStatus
     */
    private ActionItemHealthStatus healthStatus;
    
    /**
     * The health description of the action item
     * @see #getHealthDescription
     * @see #setHealthDescription
     */
    private String healthDescription;
    
    /**
     * The resolution state of the action item.
     * @see #getResolutionState
     * @see #setResolutionState
     */
    private String resolutionState;
    
    /**
     * The resolution description of the action item.
     * @see #getResolutionDescription
     * @see #setResolutionDescription
     */
    private String resolutionDescription;
    
    /**
     * The priority of the action item.
     * @see #getPriority
     * @see #setPriority
     */
    private ActionItemPriority priority;
    
    /**
     * The creation date of the action item.
     * @see #getCreationDate
     * @see #setCreationDate
     */
    private Timestamp creationDate;
    
    /**
     * The reference of the creator of the action item.
     * @see #getCreatorRef
     * @see #setCreatorRef
     */
    private WTPrincipalReference creatorRef;
    
    /**
     * The current life cycle of the action item.
     * @see #getItemState
     * @see #setItemState
     */
    private State itemState;
    
    /**
     * The current status of the action item.
     * @see #getItemStatus
     * @see #setItemStatus
     */
    private ActionItemStatus itemStatus;
    
    /**
     * The due date of the action item.
     * @see #getItemDueDate
     * @see #setItemDueDate
     */
    private Timestamp itemDueDate;
    
    /**
     * The meeting the action item is associated with.
     * @see #getItemAssocMeeting
     * @see #setItemAssocMeeting
     */
    private String itemAssocMeeting;

    static final long serialVersionUID = 1;
    public static final long EXTERNALIZATION_VERSION_UID = -110029793582479835L;

    protected static final long OLD_FORMAT_VERSION_UID = -4252778581346550493L;

    /**
     * @serialData Version for serialization.  For evolution rules, see "Evolution Mechanics" in the windchill documentation set.
     **/
    public void writeExternal(java.io.ObjectOutput output)
                    throws IOException {
        // The version id is written first so readExternal can choose a parse path. Superclass data
        // follows, then this class's fields.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

        // This field order is the wire format. Both readVersion_110029793582479835L and the
        // OLD_FORMAT_VERSION_UID branch read the fields back in exactly this order, so any change
        // here must be made in all three places.
        output.writeObject(creationDate);
        output.writeObject(creatorRef);
        output.writeObject(description);
        output.writeObject(healthDescription);
        // Enumerated fields are written as their string value, or null when unset, and are turned
        // back into types on read.
        output.writeObject(healthStatus == null ? null : healthStatus.getStringValue());
        output.writeObject(itemAssocMeeting);
        output.writeObject(itemDueDate);
        output.writeObject(itemState == null ? null : itemState.getStringValue());
        output.writeObject(itemStatus == null ? null : itemStatus.getStringValue());
        // percentComplete is the only primitive field. It is written with writeInt and must be
        // read with readInt at the same position.
        output.writeInt(percentComplete);
        output.writeObject(priority == null ? null : priority.getStringValue());
        output.writeObject(resolutionDescription);
        output.writeObject(resolutionState);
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
     * Dispatches on the version id read from the stream. The current id is read directly. Any
     * other id goes through readOldVersion, and when reading from a PDSObjectInput a rewrite of
     * the stored object is requested so it is saved again in the current format.
     */
    protected boolean readVersion(ActionItemEventNotificationDelegate thisObj, java.io.ObjectInput input, long version, boolean subClass, boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        if(version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_110029793582479835L(input, version, recursed);
        }
        boolean success = readOldVersion(input, version, subClass, recursed);
        
        if(input instanceof wt.pds.PDSObjectInput) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return success;
    }

    /**
     * Two cases. OLD_FORMAT_VERSION_UID reads only this class's fields, in the current order, with
     * no superclass data before them. Any other id is handed to the superclass reader.
     */
    private boolean readOldVersion(java.io.ObjectInput input, long version, boolean subClass, boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        boolean success = true;

        if(version == OLD_FORMAT_VERSION_UID) {
            creationDate = (Timestamp) input.readObject();
            creatorRef = (WTPrincipalReference) input.readObject();
            description = (String) input.readObject();
            healthDescription = (String) input.readObject();

            // Each enumerated value is first parsed as a general enumerated-type string. If that
            // throws WTInvalidParameterException, the type's own converter is used instead.
            String tempHealthStatus = (String) input.readObject();
            try {
                healthStatus = (ActionItemHealthStatus) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempHealthStatus);
            } catch(WTInvalidParameterException e) {
                healthStatus = ActionItemHealthStatus.toActionItemHealthStatus(tempHealthStatus);
            }

            itemAssocMeeting = (String) input.readObject();
            itemDueDate = (Timestamp) input.readObject();

            String tempItemState = (String) input.readObject();
            try {
                itemState = (State) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempItemState);
            } catch(WTInvalidParameterException e) {
                itemState = State.toState(tempItemState);
            }

            String tempItemStatus = (String) input.readObject();
            try {
                itemStatus = (ActionItemStatus) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempItemStatus);
            } catch(WTInvalidParameterException e) {
                itemStatus = ActionItemStatus.toActionItemStatus(tempItemStatus);
            }

            percentComplete = input.readInt();

            String tempPriority = (String) input.readObject();
            try {
                priority = (ActionItemPriority) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempPriority);
            } catch(WTInvalidParameterException e) {
                priority = ActionItemPriority.toActionItemPriority(tempPriority);
            }

            resolutionDescription = (String) input.readObject();
            resolutionState = (String) input.readObject();
            
        } else {
            // In a recursive call the superclass part has already been consumed, so an unknown id
            // cannot be passed on again and the stream is rejected as incompatible.
            if(recursed) {
                throw new InvalidClassException(CLASSNAME,
                                "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
            }

            // The id is treated as a superclass version. If that read succeeded, this is not a
            // subclass read, and the id is not 6737778411819379069L, then this class's own version
            // id follows in the stream. It is read and dispatched with recursed set, so the
            // superclass is not read twice.
            success = super.readVersion(this, input, version, false, false);
            if(success && !subClass &&
               (version != 6737778411819379069L)) {
                // call for next version
                long nextVersion = input.readLong();
                readVersion(this, input, nextVersion, false, true);
            }
        }
        
        return success;
    }
    
    /**
     * Get the percent completion of the action item.
     * @return the percent completion of the action item.
     * @see #percentComplete
     **/
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Set the percent completion of the action item.
     * @param completion the percent completion of the action item.
     **/
    public void setPercentComplete(int completion) {
        percentComplete = completion;
    }

    /**
     * Get the item description of the action item.
     * @return the item description of the action item.
     * @see #description
     **/
    public String getDescription() {
        return description;
    }

    /**
     * Set the item description of the action item.
     * @param desc the item description of the action item.
     **/
    public void setDescription(String desc) {
        description = desc;
    }

    /**
     * Get the health status of the action item.
     * @return the health status of the action item.
     * @see #healthStatus
     **/
    public ActionItemHealthStatus getHealthStatus() {
        return healthStatus;
    }

    /**
     * Set the health status of the action item.
     * @param status the health status of the action item.
     **/
    public void setHealthStatus(ActionItemHealthStatus status) {
        healthStatus = status;
    }

    /**
     * Get the health description of the action item.
     * @return the health description of the action item.
     * @see #healthDescription
     **/
    public String getHealthDescription() {
        return healthDescription;
    }

    /**
     * Set the health description of the action item.
     * @param hdesc the health description of the action item.
     **/
    public void setHealthDescription(String hdesc) {
        healthDescription = hdesc;
    }

    /**
     * Get the resolution state of the action item.
     * @return the resolution state of the action item.
     * @see #resolutionState
     **/
    public String getResolutionState() {
        return resolutionState;
    }

    /**
     * Set the resolution state of the action item.
     * @param rstate the resolution state of the action item.
     **/
    public void setResolutionState(String rstate) {
        resolutionState = rstate;
    }

    /**
     * Get the resolution description of the action item.
     * @return the resolution description of the action item.
     * @see #resolutionDescription
     **/
    public String getResolutionDescription() {
        return resolutionDescription;
    }

    /**
     * Set the resolution description of the action item.
     * @param rdesc the resolution description of the action item.
     **/
    public void setResolutionDescription(String rdesc) {
        resolutionDescription = rdesc;
    }

    /**
     * Get the priority of the action item.
     * @return the priority of the action item.
     * @see #priority
     **/
    public ActionItemPriority getPriority() {
        return priority;
    }

    /**
     * Set the priority of the action item.
     * @param p the priority of the action item.
     **/
    public void setPriority(ActionItemPriority p) {
        priority = p;
    }

    /**
     * Get the creation date of the action item.
     * @return the creation date of the action item.
     * @see #creationDate
     **/
    public Timestamp getCreationDate() {
        return creationDate;
    }

    /**
     * Set the creation date of the action item.
     * @param cdate the creation date of the action item.
     **/
    public void setCreationDate(Timestamp cdate) {
        creationDate = cdate;
    }

    /**
     * Get the creator of the action item.
     * @return the creator of the action item.
     * @see #creatorRef
     **/
    public WTPrincipalReference getCreatorRef() {
        return creatorRef;
    }

    /**
     * Set the creator of the action item.
     * @param cref the creator of the action item.
     **/
    public void setCreatorRef(WTPrincipalReference cref) {
        creatorRef = cref;
    }

    /**
     * Get the current life cycle of the action item.
     * @return the current life cycle of the action item.
     * @see #itemState
     **/
    public State getItemState() {
        return itemState;
    }

    /**
     * Set the lifecycle of the action item.
     * @param state the lifecycle of the action item.
     **/
    public void setItemState(State state) {
        itemState = state;
    }

    /**
     * Get the current status of the action item.
     * @return the currentstatus of the action item.
     * @see #itemStatus
     **/
    public ActionItemStatus getItemStatus() {
        return itemStatus;
    }

    /**
     * Set the status of the action item.
     * @param status the status of the action item.
     **/
    public void setItemStatus(ActionItemStatus status) {
        itemStatus = status;
    }

    /**
     * Get the due date of the action item.
     * @return the due date of the action item.
     * @see #itemDueDate
     **/
    public Timestamp getItemDueDate() {
        return itemDueDate;
    }

    /**
     * Set the due date of the action item.
     * @param ddate the due date of the action item.
     **/
    public void setItemDueDate(Timestamp ddate) {
        itemDueDate = ddate;
    }

    /**
     * Get the meeting the action item is associated with.
     * @return the meeting the action item is associated with.
     * @see #itemAssocMeeting
     **/
    public String getItemAssocMeeting() {
        return itemAssocMeeting;
    }

    /**
     * Set the meeting the action item is associated with.
     * @param meeting the meeting the action item is associated with.
     **/
    public void setItemAssocMeeting(String meeting) {
        itemAssocMeeting = meeting;
    }

    /**
     * Initialize the action item notification delegate.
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
     * Initialize the action item notification delegate.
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
        
        // A null event or operation makes this a no-op; the superclass initialize is not called
        // either.
        if (keyedEvent == null || operation == null) {
        	return;
        }
        
        // The flag is read before super.initialize, so the check reflects the state on entry. The
        // action item fields are filled only if notify attributes were not already initialized
        // then.
        boolean synccheck = isNotifyAttributesInitialized();
        super.initialize(keyedEvent, eventTarget, operation, objectAttributeValuesCache);
        
        // Only SET_ALL_ATTRS and SET_NOTIFY_ATTRS fill the action item fields; other operations
        // leave them unchanged.
        if (!synccheck && (operation == DelegateInitializeOperation.SET_ALL_ATTRS
        		|| operation == DelegateInitializeOperation.SET_NOTIFY_ATTRS)) {
        	setNotifyOnlyAttributes(keyedEvent, eventTarget, null);
        }
    }
    
    /**
     * Nothing is cached per object; the fields are read straight from the event target in
     * setNotifyOnlyAttributes.
     */
    protected boolean isCachingObjectAttributeValues() {
    	return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection eventTargets,
            DelegateObjectAttributeValuesCache objectAttributeValuesCache) {
    	// no object attributes required
    }

    /**
     * Reads the current format. When recursed is true, the superclass data was already read before
     * this class's version id, so super.readExternal is skipped. The fields after that match
     * writeExternal one for one.
     */
    private boolean readVersion_110029793582479835L(java.io.ObjectInput input, long version, boolean recursed)
                    throws IOException, java.lang.ClassNotFoundException {
        if(!recursed) {
            super.readExternal(input);
        }

        creationDate = (Timestamp) input.readObject();
        creatorRef = (WTPrincipalReference) input.readObject();
        description = (String) input.readObject();
        healthDescription = (String) input.readObject();

        String tempHealthStatus = (String) input.readObject();
        try {
            healthStatus = (ActionItemHealthStatus) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempHealthStatus);
        } catch(WTInvalidParameterException e) {
            healthStatus = ActionItemHealthStatus.toActionItemHealthStatus(tempHealthStatus);
        }

        itemAssocMeeting = (String) input.readObject();
        itemDueDate = (Timestamp) input.readObject();

        String tempItemState = (String) input.readObject();
        try {
            itemState = (State) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempItemState);
        } catch(WTInvalidParameterException e) {
            itemState = State.toState(tempItemState);
        }

        String tempItemStatus = (String) input.readObject();
        try {
            itemStatus = (ActionItemStatus) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempItemStatus);
        } catch(WTInvalidParameterException e) {
            itemStatus = ActionItemStatus.toActionItemStatus(tempItemStatus);
        }

        percentComplete = input.readInt();

        String tempPriority = (String) input.readObject();
        try {
            priority = (ActionItemPriority) (Object) wt.fc.EnumeratedTypeUtil.toEnumeratedType(tempPriority);
        } catch(WTInvalidParameterException e) {
            priority = ActionItemPriority.toActionItemPriority(tempPriority);
        }

        resolutionDescription = (String) input.readObject();
        resolutionState = (String) input.readObject();
        
        return true;
    }
    
    /**
     * Copies display values from the action item into this delegate. Both arguments must be
     * non-null. A target that is not an ActionItem leaves every field unchanged.
     */
    private void setNotifyOnlyAttributes(KeyedEvent keyedEvent,
            Object eventTarget, Object noset) throws WTException {
        Assert.NON_NULL(keyedEvent);
        Assert.NON_NULL(eventTarget);

        
        if(eventTarget instanceof ActionItem) {
                ActionItem ai = (ActionItem) eventTarget;
                setDescription(ai.getItemDescription());
                // For a DiscreteActionItem this value is replaced below by the status text, and
                // the summary info goes to resolutionDescription instead.
                setResolutionState(ai.getSummaryInfo());
                if (ai instanceof DiscreteActionItem) {
                        DiscreteActionItem dai = (DiscreteActionItem) ai;
                        dai.getOwnership().getOwner();
                        setPercentComplete(dai.getPercentComplete());

                        setPriority(dai.getPriority());
                        setResolutionDescription(ai.getSummaryInfo());
                        setResolutionState(dai.getStatus().toString());
                        setHealthDescription(dai.getStatusDescription());
                        setHealthStatus(dai.getHealthStatus());
                        // The creation date comes from the persist info, so it reflects when the
                        // item was stored.
                        setCreationDate(dai.getPersistInfo().getCreateStamp());
                        setCreatorRef(dai.getCreator());
                        setItemState(dai.getLifeCycleState());
                        setItemStatus(dai.getStatus());
                        setItemDueDate(dai.getItemDueDate());
                        SourceOfActionItem source = ((DiscreteActionItem) ai).getSource();
                        // Only a Meeting source sets itemAssocMeeting, to the meeting's name. Any
                        // other source leaves the field as it was.
                        Object obj = ((Object) source instanceof Meeting) ? source : null;
                        if (obj != null) {
                                Meeting meeting = (Meeting) obj;
                                setItemAssocMeeting(meeting.getName());
                        }
                }
        }
    }
}

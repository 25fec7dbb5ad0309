package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.util.Assert;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * The AssociateDisassociateEventNotificationDelegate class is responsible for providing
 * all of the notification messages for an associate or a disassociate event.
 **/
public class AssociateDisassociateEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {

    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";

    private static final String CLASSNAME = AssociateDisassociateEventNotificationDelegate.class.getName();

    /**
     * The part information of the associated/disassociated part.
     * @see #getPartInfo
     * @see #setPartInfo
     */
    private String partInfo;

    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = -2851412539750743116L;

    protected static final long OLD_FORMAT_VERSION_UID = -7287321093063153853L;

    private static final Logger logger = LogR
            .getLogger("wt.events.eventNotificationDelegates");

    /**
     * @serialData Version for serialization.  For evolution rules, see "Evolution Mechanics" in the windchill documentation set.
     **/
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        // The version id comes first, then superclass data, then partInfo. Both read paths expect
        // this order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

        output.writeObject(partInfo);
    }

    /**
     * @serialData Read version of serialized object.
     **/
    public void readExternal(java.io.ObjectInput input) throws IOException,
            java.lang.ClassNotFoundException {
        long version = input.readLong();

        readVersion(this, input, version, false, false);
    }

    /**
     * Dispatches on the stream's version id. Non-current ids go through readOldVersion, and a
     * PDSObjectInput asks for the stored object to be rewritten in the current format.
     */
    protected boolean readVersion(AssociateDisassociateEventNotificationDelegate thisObj,
            java.io.ObjectInput input,
            long version,
            boolean subClass,
            boolean recursed) throws IOException,
            java.lang.ClassNotFoundException {
        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_2851412539750743116L(input, version, recursed);
        }
        boolean success = readOldVersion(input, version, subClass, recursed);

        if (input instanceof wt.pds.PDSObjectInput) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return success;
    }

    private boolean readOldVersion(java.io.ObjectInput input,
            long version,
            boolean subClass,
            boolean recursed) throws IOException,
            java.lang.ClassNotFoundException {
        boolean success = true;

        // The old format holds only partInfo, with no superclass data before it.
        if (version == OLD_FORMAT_VERSION_UID) {
            partInfo = (String) input.readObject();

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
            success = super.readVersion(this, input, version, false,
                    false);
            if (success &&
                !subClass &&
                (version != 6737778411819379069L)) {
                // call for next version
                long nextVersion = input.readLong();
                readVersion(this, input, nextVersion, false, true);
            }
        }

        return success;
    }

    /**
     * Get the part information of the associated/disassociated part.
     * @return the part information of the associated/disassociated part.
     * @see #partInfo
     **/
    public String getPartInfo() {
        return partInfo;
    }

    /**
     * Set the part information of the associated/disassociated part.
     * @param pinfo the part information of the associated/disassociated part.
     **/
    public void setPartInfo(String pinfo) {
        partInfo = pinfo;
    }

    /**
     * Initialize the associate disassociate event notification delegate.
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
     * Initialize the associate disassociate event notification delegate.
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

        // The flag is read before super.initialize, so partInfo is built only if common attributes
        // were uninitialized on entry, whatever the operation.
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

    private boolean readVersion_2851412539750743116L(java.io.ObjectInput input,
            long version,
            boolean recursed) throws IOException,
            java.lang.ClassNotFoundException {
        // When recursed, the superclass data was already read during the old-version path.
        if (!recursed) {
            super.readExternal(input);
        }

        partInfo = (String) input.readObject();

        return true;
    }

    /**
     * The event's target must be a WTKeyedHashMap whose value for eventTarget is a WTArrayList of
     * WTParts; other types fail the casts. With no entry for eventTarget, get returns null and the
     * iterator call throws NullPointerException.
     */
    private void setCommonAttributes(KeyedEvent keyedEvent,
            Object eventTarget, Object noset) throws WTException {
        Assert.NON_NULL(keyedEvent);
        Assert.NON_NULL(eventTarget);

        /* Set notification message attributes 
        * The event target maps to a WTArrayList of the WTParts associated with it.
        * The display identity of each part is appended, separated by ";",
        * and the result is stored as partInfo.
        */
        WTArrayList partsObjInfo = (WTArrayList) ((WTKeyedHashMap) keyedEvent
                .getEventTarget()).get(eventTarget);
        Locale loc = (WTContext.getContext()).getLocale();

        StringBuilder buf = new StringBuilder();

        for (Iterator partsObjs = partsObjInfo.persistableIterator();
             partsObjs.hasNext(); ) {
            LocalizableMessage issuerDisplay = wt.identity.IdentityFactory
                    .getDisplayIdentity((WTPart) partsObjs.next());
            WTMessage descMessage = null;

            // A display identity that is already a WTMessage is used as is. Otherwise it is
            // localized in the context locale and wrapped in message key "1" of RESOURCE.
            if (issuerDisplay instanceof WTMessage) {
                descMessage = (WTMessage) issuerDisplay;
            } else {
                Object[] args4Msg = {issuerDisplay.getLocalizedMessage(loc)};

                descMessage = new WTMessage(RESOURCE, "1", args4Msg);
            }

            // Every entry, including the last, ends with ";", so two parts give "A;B;" and an
            // empty list gives an empty string.
            buf.append(descMessage + ";");
        }

        setPartInfo(buf.toString());
    }

    /////////// toString() method ///////////

    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The class name and a newline come before the superclass text.
        sb.append(CLASSNAME + ":" + "\n");
        sb.append(super.toString());

        return sb.toString();
    }
}

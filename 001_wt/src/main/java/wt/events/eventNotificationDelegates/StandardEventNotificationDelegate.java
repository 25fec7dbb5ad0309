/*
 * Captures, for one event and one target, a snapshot of an event header plus the target's
 * identity, version, lifecycle state, domain and container data, so the values travel with the
 * delegate. initialize fills the header on its first call and the common attributes once. It fills
 * the subscription target the first time it is given an operation other than SET_COMMON_ATTRS, and
 * later calls leave parts already filled as they are. copyDelegate and the externalization pair
 * move every field at once, and writeExternal and readVersion must keep the same field order.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.DomainAdministered;
import wt.events.KeyedEvent;
import wt.fc.Item;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleManaged;
import wt.org.WTPrincipal;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;

/**
 * What an event notification or an audit record tells about one event target: the event header
 * (key, time, user) and the target's identity, type, version, state, domain, folder and
 * containers, taken when the delegate is initialized for the event and target. It is also the
 * delegate used for targets that have no more specific one; subclasses add what their event
 * knows. Common attributes are set once; the notification attributes (the subscription target)
 * only when the operation asks for them.
 */
public class StandardEventNotificationDelegate implements Externalizable {
    static final long serialVersionUID = 1L;

    /**
     * Written as the first long of the stream; readVersion throws InvalidClassException for any
     * other value, so this must change whenever the layout written by writeExternal changes.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 6737778411819379069L;

    /**
     * Bundle for the three WTMessage values built here: the event label keyed by event type, the
     * object type keyed by class name, and the object identity.
     */
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";

    /**
     * What initialize sets: the common attributes only, those plus the notification attributes,
     * or all. The int form used by KeyedEvent.getEventNotificationDelegate is the ordinal.
     */
    public enum DelegateInitializeOperation {
        /**
         * Only SET_COMMON_ATTRS stops initialize from filling the subscription target;
         * SET_NOTIFY_ATTRS and SET_ALL_ATTRS take the same path in this class.
         */
        SET_COMMON_ATTRS, SET_NOTIFY_ATTRS, SET_ALL_ATTRS
    }

    /**
     * Attribute values gathered once for many targets, by target and attribute name.
     */
    public static class DelegateObjectAttributeValuesCache extends HashMap<Object, HashMap<String, Object>> {
        static final long serialVersionUID = 1L;
    }

    /**
     * Built on the first initialize call that has a non-null event and operation, and kept after
     * that, so its time is that of the first call.
     */
    private StandardEventNotificationDelegateHeader header;
    /**
     * These guards make initialize read the target only once; both are copied and serialized, so
     * calling initialize on a copied or restored delegate does not read a new target.
     */
    private boolean commonAttributesInitialized;
    private boolean notifyAttributesInitialized;
    private ObjectIdentifier objectID;
    private ObjectIdentifier masterID;
    /**
     * Stays 0 for targets that are not Iterated.
     */
    private long branchID;
    /**
     * workingBranchID, objectTypeBranchID, applicationContainerTypeBranchID and securityLabels are
     * set by no method of this class except copyDelegate and readVersion, so a freshly initialized
     * delegate holds 0 or null in them.
     */
    private long workingBranchID;
    /**
     * Filled from the iteration identifier's value; null when the target is not Iterated or has no
     * iteration identifier.
     */
    private String versionID;
    private String objectName;
    private String objectNumber;
    private WTMessage objectIdentity;
    private WTMessage objectType;
    private long objectTypeBranchID;
    private String state;
    private String domainPath;
    /**
     * folderPath and folderID are filled only through their setters; initialize leaves them null.
     */
    private String folderPath;
    private ObjectIdentifier folderID;
    private ObjectIdentifier applicationContainerID;
    private String applicationContainerName;
    private long applicationContainerTypeBranchID;
    private ObjectIdentifier organizationContainerID;
    private String organizationContainerName;
    private String securityLabels;
    /**
     * Copied from objectID and branchID by initialize unless the notify flag is already set; a
     * value put in by the setters before that is overwritten, because the setters do not set
     * notifyAttributesInitialized.
     */
    private ObjectIdentifier notifySubscriptionTargetObjectID;
    private long notifySubscriptionTargetBranchID;

    /**
     * Same as the four-argument form with no cache.
     */
    public void initialize(KeyedEvent event, Object target, DelegateInitializeOperation operation) throws WTException {
        initialize(event, target, operation, null);
    }

    public void initialize(KeyedEvent event, Object target, DelegateInitializeOperation operation,
            DelegateObjectAttributeValuesCache cache) throws WTException {
        // A null event or operation makes the call a no-op: no header is built and no flag
        // changes.
        if (event == null || operation == null) {
            return;
        }
        // The user is the session principal at this moment; with no principal, the user ID, name
        // and organization stay null. The IP address is always null here, and the transaction
        // description starts as an empty list.
        if (header == null) {
            WTPrincipal user = SessionHelper.manager.getPrincipal();
            header = new StandardEventNotificationDelegateHeader(event.getEventKey(),
                    new WTMessage(RESOURCE, event.getEventType(), null), new Timestamp(System.currentTimeMillis()), null,
                    user == null ? null : PersistenceHelper.getObjectIdentifier(user), user == null ? null : user.getName(),
                    user == null ? null : user.getOrganizationName(), new ArrayList());
        }
        // Runs before the notify block so that objectID and branchID are already filled when they
        // are copied. The flag is set even when the target was null or not Persistable, so a later
        // call with another target does not replace what was read.
        if (!commonAttributesInitialized) {
            setObjectAttributes(target);
            commonAttributesInitialized = true;
        }
        // Example: a first call with SET_COMMON_ATTRS leaves the subscription target empty; a
        // later call with SET_ALL_ATTRS copies the stored objectID and branchID, not those of the
        // target it was given.
        if (!notifyAttributesInitialized && operation != DelegateInitializeOperation.SET_COMMON_ATTRS) {
            notifySubscriptionTargetObjectID = objectID;
            notifySubscriptionTargetBranchID = branchID;
            notifyAttributesInitialized = true;
        }
    }

    private void setObjectAttributes(Object target) throws WTException {
        // A reference is resolved first, so objectID is that of the referenced object; a reference
        // whose getObject gives null leaves every attribute null.
        Object object = target instanceof ObjectReference ? ((ObjectReference) target).getObject() : target;
        objectID = getTargetID(object);
        // A target that is not Persistable, such as a bare ObjectIdentifier, gets only objectID.
        if (!(object instanceof Persistable)) {
            return;
        }
        // Name and number are read through reflection, so any class with a public getName or
        // getNumber supplies them; without one the value is null.
        objectName = property(object, "getName");
        objectNumber = property(object, "getNumber");
        objectType = new WTMessage(RESOURCE, object.getClass().getName(), null);
        // The target's identity string is passed as the single argument of a message from
        // RESOURCE.
        objectIdentity = new WTMessage(RESOURCE, "1", new Object[] { ((Persistable) object).getIdentity() });
        if (object instanceof Iterated) {
            Iterated iterated = (Iterated) object;
            branchID = iterated.getBranchIdentifier();
            masterID = iterated.getMasterReference() == null ? null : iterated.getMasterReference().getObjectId();
            versionID = iterated.getIterationIdentifier() == null ? null : iterated.getIterationIdentifier().getValue();
        }
        if (object instanceof LifeCycleManaged) {
            // Read through reflection and turned into text with toString; null when the getter is
            // missing or fails.
            state = property(object, "getLifeCycleState");
        }
        // DomainAdministered is tried before Item, and the Item branch casts its domain reference
        // to AdminDomainRef; with no reference, domainPath stays null.
        AdminDomainRef domainRef = object instanceof DomainAdministered ? ((DomainAdministered) object).getDomainRef()
                : object instanceof Item ? (AdminDomainRef) ((Item) object).getDomainRef() : null;
        if (domainRef != null) {
            domainPath = AdministrativeDomainHelper.manager.getDomainPath(domainRef);
        }
        // Container data is read only when the reference is set; the organization container is
        // looked up separately through the container service, and its ID and name are null when
        // none is found.
        if (object instanceof WTContained && ((WTContained) object).getContainerReference() != null) {
            WTContainerRef ref = ((WTContained) object).getContainerReference();
            WTContainer container = (WTContainer) ref.getObject();
            applicationContainerID = ref.getObjectId();
            // applicationContainerID comes from the reference even when the container object
            // cannot be read; in that case only the name is null.
            applicationContainerName = container == null ? null : container.getName();
            OrgContainer organization = WTContainerHelper.service.getOrgContainer((WTContained) object);
            organizationContainerID = organization == null ? null : PersistenceHelper.getObjectIdentifier(organization);
            organizationContainerName = organization == null ? null : organization.getName();
        }
    }

    /**
     * A String property read through its public getter, null when there is none.
     */
    private static String property(Object object, String getter) {
        // getMethod finds only public getters; any reflective failure, including a missing getter,
        // an inaccessible one or an exception thrown inside it, yields null instead of an
        // exception.
        try {
            Method m = object.getClass().getMethod(getter);
            Object value = m.invoke(object);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The object identifier of a persistable, a reference or an identifier; null otherwise.
     */
    protected ObjectIdentifier getTargetID(Object target) {
        // The checks run in this order, so a Persistable is taken as such before anything else;
        // null or any other type gives null.
        if (target instanceof Persistable) {
            return PersistenceHelper.getObjectIdentifier((Persistable) target);
        }
        if (target instanceof ObjectReference) {
            return ((ObjectReference) target).getObjectId();
        }
        return target instanceof ObjectIdentifier ? (ObjectIdentifier) target : null;
    }

    protected boolean isCommonAttributesInitialized() {
        return commonAttributesInitialized;
    }

    protected boolean isNotifyAttributesInitialized() {
        return notifyAttributesInitialized;
    }

    /**
     * Whether attribute values of many targets are gathered at once through
     * cacheObjectAttributeValuesForDelegate.
     */
    protected boolean isCachingObjectAttributeValues() {
        // Returns false, so this class gathers no values in bulk, and
        // cacheObjectAttributeValuesForDelegate does nothing here.
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects, DelegateObjectAttributeValuesCache cache) {
    }

    public StandardEventNotificationDelegateHeader getHeader() {
        return header;
    }

    public ObjectIdentifier getObjectID() {
        return objectID;
    }

    public ObjectIdentifier getMasterID() {
        return masterID;
    }

    public long getBranchID() {
        return branchID;
    }

    public long getWorkingBranchID() {
        return workingBranchID;
    }

    public String getVersionID() {
        return versionID;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectNumber() {
        return objectNumber;
    }

    public WTMessage getObjectIdentity() {
        return objectIdentity;
    }

    public WTMessage getObjectType() {
        return objectType;
    }

    public long getObjectTypeBranchID() {
        return objectTypeBranchID;
    }

    public String getState() {
        return state;
    }

    public String getDomainPath() {
        return domainPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public ObjectIdentifier getFolderID() {
        return folderID;
    }

    public void setFolderID(ObjectIdentifier folderID) {
        this.folderID = folderID;
    }

    public ObjectIdentifier getApplicationContainerID() {
        return applicationContainerID;
    }

    public String getApplicationContainerName() {
        return applicationContainerName;
    }

    public long getApplicationContainerTypeBranchID() {
        return applicationContainerTypeBranchID;
    }

    public ObjectIdentifier getOrganizationContainerID() {
        return organizationContainerID;
    }

    public String getOrganizationContainerName() {
        return organizationContainerName;
    }

    public String getSecurityLabels() {
        return securityLabels;
    }

    public void setNotifySubscriptionTargetObjectID(ObjectIdentifier id) {
        notifySubscriptionTargetObjectID = id;
    }

    public void setNotifySubscriptionTargetBranchID(long id) {
        notifySubscriptionTargetBranchID = id;
    }

    /**
     * A new delegate of this class with the same attributes.
     */
    public StandardEventNotificationDelegate copyDelegate() {
        // Always a StandardEventNotificationDelegate, whatever the runtime class of this object.
        StandardEventNotificationDelegate copy = new StandardEventNotificationDelegate();
        copyDelegate(copy);
        return copy;
    }

    /**
     * The protected form lets a subclass fill the base fields of a copy of its own type.
     */
    protected void copyDelegate(StandardEventNotificationDelegate copy) {
        // The copy is shallow: it shares the header, identifiers and messages with this delegate,
        // so a change to a shared mutable object, such as the header's transaction description
        // list, shows in both.
        copy.header = header;
        copy.commonAttributesInitialized = commonAttributesInitialized;
        copy.notifyAttributesInitialized = notifyAttributesInitialized;
        copy.objectID = objectID;
        copy.masterID = masterID;
        copy.branchID = branchID;
        copy.workingBranchID = workingBranchID;
        copy.versionID = versionID;
        copy.objectName = objectName;
        copy.objectNumber = objectNumber;
        copy.objectIdentity = objectIdentity;
        copy.objectType = objectType;
        copy.objectTypeBranchID = objectTypeBranchID;
        copy.state = state;
        copy.domainPath = domainPath;
        copy.folderPath = folderPath;
        copy.folderID = folderID;
        copy.applicationContainerID = applicationContainerID;
        copy.applicationContainerName = applicationContainerName;
        copy.applicationContainerTypeBranchID = applicationContainerTypeBranchID;
        copy.organizationContainerID = organizationContainerID;
        copy.organizationContainerName = organizationContainerName;
        copy.securityLabels = securityLabels;
        copy.notifySubscriptionTargetObjectID = notifySubscriptionTargetObjectID;
        copy.notifySubscriptionTargetBranchID = notifySubscriptionTargetBranchID;
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        // Layout: the version, then an 18-entry Object array, then a 5-entry long array of the
        // branch and type IDs, then the two flags. readVersion reads by position, so reordering
        // either array here breaks reading unless readVersion and the version UID change with it.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        Object[] fields = { header, objectID, masterID, versionID, objectName, objectNumber, objectIdentity, objectType, state,
                domainPath, folderPath, folderID, applicationContainerID, applicationContainerName, organizationContainerID,
                organizationContainerName, securityLabels, notifySubscriptionTargetObjectID };
        output.writeObject(fields);
        output.writeObject(new long[] { branchID, workingBranchID, objectTypeBranchID, applicationContainerTypeBranchID,
                notifySubscriptionTargetBranchID });
        output.writeBoolean(commonAttributesInitialized);
        output.writeBoolean(notifyAttributesInitialized);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The version is read here and passed on, so readVersion starts at the Object array.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Reads the fields written by writeExternal; another version is refused.
     */
    protected boolean readVersion(StandardEventNotificationDelegate thisObject, ObjectInput input, long version,
            boolean skipSuper, boolean readFromStream) throws IOException, ClassNotFoundException {
        // Example: a stream whose first long differs from EXTERNALIZATION_VERSION_UID fails with
        // InvalidClassException before any field is touched.
        if (version != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(StandardEventNotificationDelegate.class.getName(),
                    "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        // Indexes follow the order of the array built in writeExternal, from 0 for the header
        // through 17 for the subscription target ID.
        Object[] f = (Object[]) input.readObject();
        header = (StandardEventNotificationDelegateHeader) f[0];
        objectID = (ObjectIdentifier) f[1];
        masterID = (ObjectIdentifier) f[2];
        versionID = (String) f[3];
        objectName = (String) f[4];
        objectNumber = (String) f[5];
        objectIdentity = (WTMessage) f[6];
        objectType = (WTMessage) f[7];
        state = (String) f[8];
        domainPath = (String) f[9];
        folderPath = (String) f[10];
        folderID = (ObjectIdentifier) f[11];
        applicationContainerID = (ObjectIdentifier) f[12];
        applicationContainerName = (String) f[13];
        organizationContainerID = (ObjectIdentifier) f[14];
        organizationContainerName = (String) f[15];
        securityLabels = (String) f[16];
        notifySubscriptionTargetObjectID = (ObjectIdentifier) f[17];
        // Same order as the long array written: branch, working branch, object type branch,
        // application container type branch and subscription target branch.
        long[] ids = (long[]) input.readObject();
        branchID = ids[0];
        workingBranchID = ids[1];
        objectTypeBranchID = ids[2];
        applicationContainerTypeBranchID = ids[3];
        notifySubscriptionTargetBranchID = ids[4];
        commonAttributesInitialized = input.readBoolean();
        notifyAttributesInitialized = input.readBoolean();
        return true;
    }

    @Override
    public String toString() {
        // Three lines: the header's own text; then object ID, name, number, version and state;
        // then domain, folder and container name. Null fields print as null.
        return "header=" + header + "\nobject=" + objectID + " " + objectName + " " + objectNumber + " version=" + versionID
                + " state=" + state + "\ndomain=" + domainPath + " folder=" + folderPath + " container=" + applicationContainerName;
    }
}

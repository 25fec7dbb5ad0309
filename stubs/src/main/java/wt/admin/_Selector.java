// Stand-in for the platform's generated superclass of Selector (what the annotation processor writes for 001_wt's classes).
package wt.admin;

@SuppressWarnings("all")
public abstract class _Selector implements wt.fc.ObjectMappable, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.admin.adminResource";
    static final String CLASSNAME = Selector.class.getName();

    public static final String OWNER_REF = "ownerRef";
    public wt.fc.ObjectReference getOwnerRef() {
        return ownerRef;
    }
    public void setOwnerRef(wt.fc.ObjectReference ownerRef) {
        this.ownerRef = ownerRef;
    }
    wt.fc.ObjectReference ownerRef;

    public static final String TYPE_ID = "typeId";
    public java.lang.String getTypeId() {
        return typeId;
    }
    public void setTypeId(java.lang.String typeId) {
        this.typeId = typeId;
    }
    static int TYPE_ID_UPPER_LIMIT = -1;
    java.lang.String typeId;

    public static final String STATE_NAME = "stateName";
    public java.lang.String getStateName() {
        return stateName;
    }
    public void setStateName(java.lang.String stateName) {
        this.stateName = stateName;
    }
    static int STATE_NAME_UPPER_LIMIT = -1;
    java.lang.String stateName;

    public static final String EVENT_KEY = "eventKey";
    public java.lang.String getEventKey() {
        return eventKey;
    }
    public void setEventKey(java.lang.String eventKey) {
        this.eventKey = eventKey;
    }
    java.lang.String eventKey;

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public static final long EXTERNALIZATION_VERSION_UID = -4140212213864197664L;

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(eventKey);
        output.writeObject(ownerRef);
        output.writeObject(stateName);
        output.writeObject(typeId);
    }

    protected void super_writeExternal_Selector(java.io.ObjectOutput output) throws java.io.IOException {
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        readVersion((Selector) this, input, input.readLong(), false, false);
    }

    protected void super_readExternal_Selector(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
    }

    protected boolean readVersion(Selector thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (readSerialVersionUID == -4140212213864197664L)
            return readVersion_4140212213864197664L(input, readSerialVersionUID, superDone);
        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return success;
    }

    protected boolean super_readVersion_Selector(_Selector thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "No superclass reader for externalizationVersionUID=" + readSerialVersionUID);
    }

    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    boolean readVersion_4140212213864197664L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (!superDone)
            super_readExternal_Selector(input);
        eventKey = (java.lang.String) input.readObject();
        ownerRef = (wt.fc.ObjectReference) input.readObject();
        stateName = (java.lang.String) input.readObject();
        typeId = (java.lang.String) input.readObject();
        return true;
    }

    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        output.setString("eventKey", eventKey);
        output.writeObject("ownerRef", ownerRef, wt.fc.ObjectReference.class, true);
        output.setString("stateName", stateName);
        output.setString("typeId", typeId);
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        eventKey = input.getString("eventKey");
        ownerRef = (wt.fc.ObjectReference) input.readObject("ownerRef", ownerRef, wt.fc.ObjectReference.class, true);
        stateName = input.getString("stateName");
        typeId = input.getString("typeId");
    }
}

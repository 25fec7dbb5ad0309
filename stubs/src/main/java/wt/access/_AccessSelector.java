// Stand-in for the platform's generated superclass of AccessSelector (what the annotation processor writes for 001_wt's classes).
package wt.access;

@SuppressWarnings("all")
public abstract class _AccessSelector implements wt.fc.ObjectMappable, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.access.accessResource";
    static final String CLASSNAME = AccessSelector.class.getName();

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

    public static final String OWNER_REF = "ownerRef";
    public wt.fc.ObjectReference getOwnerRef() {
        return ownerRef;
    }
    public void setOwnerRef(wt.fc.ObjectReference ownerRef) {
        this.ownerRef = ownerRef;
    }
    wt.fc.ObjectReference ownerRef;

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public static final long EXTERNALIZATION_VERSION_UID = -4852125733688650892L;

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(ownerRef);
        output.writeObject(stateName);
        output.writeObject(typeId);
    }

    protected void super_writeExternal_AccessSelector(java.io.ObjectOutput output) throws java.io.IOException {
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        readVersion((AccessSelector) this, input, input.readLong(), false, false);
    }

    protected void super_readExternal_AccessSelector(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
    }

    protected boolean readVersion(AccessSelector thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (readSerialVersionUID == -4852125733688650892L)
            return readVersion_4852125733688650892L(input, readSerialVersionUID, superDone);
        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return success;
    }

    protected boolean super_readVersion_AccessSelector(_AccessSelector thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "No superclass reader for externalizationVersionUID=" + readSerialVersionUID);
    }

    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    boolean readVersion_4852125733688650892L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (!superDone)
            super_readExternal_AccessSelector(input);
        ownerRef = (wt.fc.ObjectReference) input.readObject();
        stateName = (java.lang.String) input.readObject();
        typeId = (java.lang.String) input.readObject();
        return true;
    }

    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        output.writeObject("ownerRef", ownerRef, wt.fc.ObjectReference.class, true);
        output.setString("stateName", stateName);
        output.setString("typeId", typeId);
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        ownerRef = (wt.fc.ObjectReference) input.readObject("ownerRef", ownerRef, wt.fc.ObjectReference.class, true);
        stateName = input.getString("stateName");
        typeId = input.getString("typeId");
    }
}

// Stand-in for the platform's generated superclass of AdministrativeDomain (what the annotation processor writes for 001_wt's classes).
package wt.admin;

@SuppressWarnings("all")
public abstract class _AdministrativeDomain extends wt.fc.Item implements wt.inf.container.WTContained, wt.access.AdHocControlled, wt.notify.Notifiable, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.admin.adminResource";
    static final String CLASSNAME = AdministrativeDomain.class.getName();

    public static final String NAME = "name";
    public java.lang.String getName() {
        return name;
    }
    public void setName(java.lang.String name) throws wt.util.WTPropertyVetoException {
        nameValidate(name);
        this.name = name;
    }
    void nameValidate(java.lang.String name) throws wt.util.WTPropertyVetoException {
        if (name == null)
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { "name" },
                    new java.beans.PropertyChangeEvent(this, "name", this.name, name));
    }
    java.lang.String name;

    public static final String DESCRIPTION = "description";
    public java.lang.String getDescription() {
        return description;
    }
    public void setDescription(java.lang.String description) throws wt.util.WTPropertyVetoException {
        descriptionValidate(description);
        this.description = description;
    }
    void descriptionValidate(java.lang.String description) throws wt.util.WTPropertyVetoException {
    }
    java.lang.String description;

    public static final String CONTAINER_REFERENCE = "containerReference";
    public wt.inf.container.WTContainerRef getContainerReference() {
        return containerReference;
    }
    public void setContainerReference(wt.inf.container.WTContainerRef containerReference) throws wt.util.WTPropertyVetoException {
        containerReferenceValidate(containerReference);
        this.containerReference = containerReference;
    }
    void containerReferenceValidate(wt.inf.container.WTContainerRef containerReference) throws wt.util.WTPropertyVetoException {
    }
    wt.inf.container.WTContainerRef containerReference;

    public static final String ENTRY_SET = "entrySet";
    public wt.access.AclEntrySet getEntrySet() {
        return entrySet;
    }
    public void setEntrySet(wt.access.AclEntrySet entrySet) {
        this.entrySet = entrySet;
    }
    wt.access.AclEntrySet entrySet;

    public static final String EVENT_SET = "eventSet";
    public wt.fc.WTStringSet getEventSet() {
        return eventSet;
    }
    public void setEventSet(wt.fc.WTStringSet eventSet) {
        this.eventSet = eventSet;
    }
    wt.fc.WTStringSet eventSet;

    public static final long EXTERNALIZATION_VERSION_UID = -8370551675880730057L;

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(containerReference);
        output.writeObject(description);
        output.writeObject(entrySet);
        output.writeObject(eventSet);
        output.writeObject(name);
    }

    protected void super_writeExternal_AdministrativeDomain(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        readVersion((AdministrativeDomain) this, input, input.readLong(), false, false);
    }

    protected void super_readExternal_AdministrativeDomain(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    protected boolean readVersion(AdministrativeDomain thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (readSerialVersionUID == -8370551675880730057L)
            return readVersion_8370551675880730057L(input, readSerialVersionUID, superDone);
        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return success;
    }

    protected boolean super_readVersion_AdministrativeDomain(_AdministrativeDomain thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passUpTheHierarchy, superDone);
    }

    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    boolean readVersion_8370551675880730057L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        if (!superDone)
            super_readExternal_AdministrativeDomain(input);
        containerReference = (wt.inf.container.WTContainerRef) input.readObject();
        description = (java.lang.String) input.readObject();
        entrySet = (wt.access.AclEntrySet) input.readObject();
        eventSet = (wt.fc.WTStringSet) input.readObject();
        name = (java.lang.String) input.readObject();
        return true;
    }

    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        output.writeObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        output.setString("description", description);
        output.writeObject("entrySet", entrySet, wt.access.AclEntrySet.class, true);
        output.writeObject("eventSet", eventSet, wt.fc.WTStringSet.class, true);
        output.setString("name", name);
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        containerReference = (wt.inf.container.WTContainerRef) input.readObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        description = input.getString("description");
        entrySet = (wt.access.AclEntrySet) input.readObject("entrySet", entrySet, wt.access.AclEntrySet.class, true);
        eventSet = (wt.fc.WTStringSet) input.readObject("eventSet", eventSet, wt.fc.WTStringSet.class, true);
        name = input.getString("name");
    }
}

/*
 * Records an object's previous name and number for a rename, linked to an AuditRecord and a
 * ProjectAuditEvent through ObjectReferences. The name and number setters assign without checks.
 * Both reference setters run a validator that rejects null references, references without a class,
 * and references to the wrong class. The object-taking setters wrap their argument in a new
 * ObjectReference and go through the same checks. State is written and read two ways: a
 * version-prefixed ObjectOutput stream whose field order must match
 * readVersion_3717640123846604764L, and named columns on PersistentStoreIfc/PersistentRetrieveIfc.
 */
package wt.audit.eventinfo;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.audit.AuditRecord;
import wt.audit.ProjectAuditEvent;
import wt.fc.EvolvableHelper;
import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Abstract; readExternal casts this to RenameEventInfo, so stream reads only work on instances of
 * that subclass.
 */
public abstract class _RenameEventInfo extends Item implements EventInfo, Externalizable
{

    static final long serialVersionUID = 1L;

    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";

    /**
     * Names the concrete subclass, so introspection lookups, veto messages and
     * getConceptualClassname refer to RenameEventInfo.
     */
    static final String CLASSNAME = RenameEventInfo.class.getName();

    public static final String OLD_NAME = "oldName";

    static int OLD_NAME_UPPER_LIMIT = -1;

    String oldName;

    public String getOldName()
    {
        return oldName;
    }

    /**
     * Stores the value as given; no length or null check is applied to oldName.
     */
    public void setOldName(String value)
    {
        oldName = value;
    }

    public static final String OLD_NUMBER = "oldNumber";

    static int OLD_NUMBER_UPPER_LIMIT = -1;

    String oldNumber;

    public String getOldNumber()
    {
        return oldNumber;
    }

    public void setOldNumber(String value)
    {
        oldNumber = value;
    }

    ObjectReference recordReference;

    @Override
    public AuditRecord getRecord() {
        // Resolves the stored reference through getObject and casts to AuditRecord. It returns
        // null only while no reference has been set, because setRecordReference refuses null.
        if(recordReference != null) {
            return (AuditRecord) recordReference.getObject();
        } else {
            return null;
        }
    }

    @Override
    public ObjectReference getRecordReference() {
        return recordReference;
    }

    @Override
    public void setRecord(AuditRecord value) throws WTPropertyVetoException, WTException {
        // Passing null becomes setRecordReference(null), which vetoes, so a record cannot be
        // cleared through this method.
        setRecordReference(value == null ? null : ObjectReference.newObjectReference(value));
    }

    @Override
    public void setRecordReference(ObjectReference value) throws WTPropertyVetoException {
        // Validation runs first, so a rejected reference leaves the previous one in place.
        recordReferenceValidate(value);
        recordReference = value;
    }

    void recordReferenceValidate(ObjectReference value) throws WTPropertyVetoException {
        // The first check (message key 22) rejects a null reference or one whose referenced class
        // is null. The second check (key 35) rejects a reference whose class is not AuditRecord or
        // a subtype. For example, a reference to a class outside the AuditRecord hierarchy passes
        // the first test and fails the second.
        if(value == null || value.getReferencedClass() == null) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                new Object[] { new PropertyDisplayName(CLASSNAME, "recordReference") },
                new PropertyChangeEvent(this, "recordReference", recordReference, value));
        }
        if(value != null && value.getReferencedClass() != null && !
              AuditRecord.class.isAssignableFrom(
            value.getReferencedClass())) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35",
                new Object[] { new PropertyDisplayName(CLASSNAME, "recordReference"), "ObjectReference" },
                new PropertyChangeEvent(this, "recordReference", recordReference, value));
        }
    }

    ObjectReference eventReference;

    public ProjectAuditEvent getEvent() {
        // Resolves the event reference and casts to ProjectAuditEvent; null only before any
        // reference is set.
        if(eventReference != null) {
            return (ProjectAuditEvent) eventReference.getObject();
        } else {
            return null;
        }
    }

    @Override
    public ObjectReference getEventReference() {
        return eventReference;
    }

    public void setEvent(ProjectAuditEvent value) throws WTPropertyVetoException, WTException {
        // As with setRecord, null leads to a veto from eventReferenceValidate.
        setEventReference(value == null ? null : ObjectReference.newObjectReference(value));
    }

    @Override
    public void setEventReference(ObjectReference value) throws WTPropertyVetoException {
        eventReferenceValidate(value);
        eventReference = value;
    }

    /**
     * Applies the same two checks as recordReferenceValidate, with ProjectAuditEvent as the
     * required type.
     */
    void eventReferenceValidate(ObjectReference value) throws WTPropertyVetoException {
        if(value == null || value.getReferencedClass() == null) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                new Object[] { new PropertyDisplayName(CLASSNAME, "eventReference") },
                new PropertyChangeEvent(this, "eventReference", eventReference, value));
        }
        if(value != null && value.getReferencedClass() != null && !
              ProjectAuditEvent.class.isAssignableFrom(
            value.getReferencedClass())) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35",
                new Object[] { new PropertyDisplayName(CLASSNAME, "eventReference"), "ObjectReference" },
                new PropertyChangeEvent(this, "eventReference", eventReference, value));
        }
    }

    @Override
    public String getConceptualClassname() {
        return CLASSNAME;
    }

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    @Override
    public String getType() {
        // Prefers the introspected display name, falling back to text cut from the class name by
        // WTStringUtilities.tail at '.'.
        String s;
        try {
            s = getClassInfo().getDisplayName();
        } catch(WTIntrospectionException _ex) {
            s = WTStringUtilities.tail(getConceptualClassname(), '.');
        }
        return s;
    }

    /**
     * Written first on each stream write; only a stream carrying this value is read field by
     * field.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -3717640123846604764L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The order here (version, Item data, eventReference, oldName, oldNumber, recordReference)
        // must match readVersion_3717640123846604764L, since the stream holds no field names.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(eventReference);
        output.writeObject(oldName);
        output.writeObject(oldNumber);
        output.writeObject(recordReference);
    }

    /**
     * Lets a subclass that overrides writeExternal still reach Item's version, which writes only
     * Item's data.
     */
    protected void super_writeExternal_RenameEventInfo(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The version long is consumed first so that the following reads align with what
        // writeExternal wrote.
        long version = input.readLong();
        readVersion((RenameEventInfo) this, input, version, false, false);
    }

    protected void super_readExternal_RenameEventInfo(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
        // References are written through writeObject with their declared class ObjectReference,
        // and the strings through setString. The column names must match those used in
        // readExternal(PersistentRetrieveIfc).
        super.writeExternal(store);
        store.writeObject("eventReference", eventReference, ObjectReference.class, true);
        store.setString("oldName", oldName);
        store.setString("oldNumber", oldNumber);
        store.writeObject("recordReference", recordReference, ObjectReference.class, true);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException {
        super.readExternal(retrieve);
        // readObject receives the column name, the current field value and the class, and its
        // result replaces the field.
        eventReference = (ObjectReference) retrieve.readObject("eventReference", eventReference, ObjectReference.class, true);
        oldName = retrieve.getString("oldName");
        oldNumber = retrieve.getString("oldNumber");
        recordReference = (ObjectReference) retrieve.readObject("recordReference", recordReference, ObjectReference.class, true);
    }

    /**
     * Reads Item data unless skipSuper is set, then the four fields in write order, casting each
     * to its declared type.
     */
    boolean readVersion_3717640123846604764L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
        if(!skipSuper) {
            super.readExternal(input);
        }
        eventReference = (ObjectReference) input.readObject();
        oldName = (String) input.readObject();
        oldNumber = (String) input.readObject();
        recordReference = (ObjectReference) input.readObject();
        return true;
    }

    /**
     * The current UID reads the fields directly. Any other version goes to readOldVersion, after
     * which a PDSObjectInput triggers EvolvableHelper.requestRewriteOfEvolvedBlobbedObject.
     */
    protected boolean readVersion(RenameEventInfo obj, ObjectInput input, long version, boolean skipSuper, boolean incrementCount) throws IOException, ClassNotFoundException {
        if(version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_3717640123846604764L(input, version, incrementCount);
        }
        if(version == EXTERNALIZATION_VERSION_UID) {
            return ((RenameEventInfo) this).readVersion_3717640123846604764L(input, version, incrementCount);
        }
        if(version == EXTERNALIZATION_VERSION_UID) {
            return ((RenameEventInfo) this).readVersion_3717640123846604764L(input, version, incrementCount);
        }
        // Any other stream version is handed to readOldVersion
        boolean flag = readOldVersion(input, version, skipSuper, incrementCount);
        if(input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return flag;
    }

    /**
     * Exposes Item's readVersion to subclasses that replace this class's dispatch.
     */
    protected boolean super_readVersion_RenameEventInfo(_RenameEventInfo obj, ObjectInput input, long version, boolean skipSuper, boolean incrementCount)
        throws IOException, ClassNotFoundException {
        return super.readVersion(obj, input, version, skipSuper, incrementCount);
    }

    boolean readOldVersion(ObjectInput input, long version, boolean skipSuper, boolean incrementCount)
        throws IOException, ClassNotFoundException {
        // Throws InvalidClassException naming the stream's UID and the local -3717640123846604764,
        // so no other version can be read here.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}

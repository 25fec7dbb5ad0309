/*
 * Abstract base for a workflow record: it holds a phase name, three object references (voting
 * event audit, primary business object, optional parent record), a required container reference,
 * and the domain, lock and access-control state. Each validated setter runs its *Validate method
 * before assigning, so a WTPropertyVetoException leaves the field unchanged and carries the old
 * and rejected values in a PropertyChangeEvent. State leaves and enters the object two ways: Java
 * externalization, which writes a leading version number that readExternal uses to pick a reader
 * through readVersion, and the persistent-store stream, which reads and writes by column name with
 * no version. Both paths depend on the read order matching the write order exactly.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.access.AclEntrySet;
import wt.access.AdHocControlled;
import wt.access.PolicyAccessControlled;
import wt.admin.AdminDomainRef;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.fc.adminlock.AdministrativeLock;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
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
import wt.workflow.engine.WfVotingEventAudit;

public abstract class _WorkflowRecord extends WTObject implements WTContained, PolicyAccessControlled, AdHocControlled, Externalizable {
  static final long serialVersionUID = 1L;


  /***  CLASSNAME    Cached actual class name at this version level. */
  /***  RESOURCE     Resource bundle of this package. */
  static final String RESOURCE = "wt.change2.change2Resource";
  /**
   * Holds WorkflowRecord's name rather than this class's name, so introspection lookups, veto
   * messages and getConceptualClassname all use the concrete record class name.
   */
  static final String CLASSNAME = WorkflowRecord.class.getName ();

  /** phaseName **/
  public static final String PHASE_NAME = "phaseName";
  /**
   * Cached length limit for phaseName shared by all instances; any value below 1 means it has not
   * been loaded yet, and phaseNameValidate fills it on first use.
   */
  static int PHASE_NAME_UPPER_LIMIT = -1;
  String phaseName;
  /** votingEventAuditReference **/
  public static final String VOTING_EVENT_AUDIT = "votingEventAudit";
  /**
   * VOTING_EVENT_AUDIT names the resolved object property, while the _REFERENCE constant names the
   * stored field and is the name used in veto events and by the persistent stream.
   */
  public static final String VOTING_EVENT_AUDIT_REFERENCE = "votingEventAuditReference";
  ObjectReference votingEventAuditReference;
  /** primaryBusinessObjectReference **/
  public static final String PRIMARY_BUSINESS_OBJECT = "primaryBusinessObject";
  public static final String PRIMARY_BUSINESS_OBJECT_REFERENCE = "primaryBusinessObjectReference";
  ObjectReference primaryBusinessObjectReference;
  /** parentWorkflowRecordReference **/
  public static final String PARENT_WORKFLOW_RECORD = "parentWorkflowRecord";
  public static final String PARENT_WORKFLOW_RECORD_REFERENCE = "parentWorkflowRecordReference";
  /**
   * Unlike the audit and primary object references, this one may be null; see
   * parentWorkflowRecordReferenceValidate.
   */
  ObjectReference parentWorkflowRecordReference;
  /** containerReference */
  WTContainerRef containerReference;
  /** inheritedDomain */
  boolean inheritedDomain;
  /** domainRef */
  AdminDomainRef domainRef;
  /** administrativeLock */
  AdministrativeLock administrativeLock;
  /** entrySet */
  AclEntrySet entrySet;
  /** Version written ahead of the externalized fields. */
  public static final long EXTERNALIZATION_VERSION_UID = 7016219890527168912L;

  /** * @return Gets the value of phaseName **/
  public String getPhaseName () {
    return phaseName;
  }
  public void setPhaseName (final String _phaseName) throws WTPropertyVetoException {
    phaseNameValidate (_phaseName );
    phaseName = _phaseName;
  }
  /**
  * Rejects a phase name that exceeds the stored length limit.
  *  */
  void phaseNameValidate (final String _phaseName) throws WTPropertyVetoException {
    if (PHASE_NAME_UPPER_LIMIT < 1) {
      try {
        // Reads the "UpperLimit" value from the introspected descriptor of phaseName; if
        // introspection throws, the limit falls back to 200 and stays cached at that value.
        PHASE_NAME_UPPER_LIMIT = ((Integer)(WTIntrospector.getClassInfo(CLASSNAME)).getPropertyDescriptor(PHASE_NAME).getValue("UpperLimit")).intValue();
      } catch (WTIntrospectionException wte) {
        PHASE_NAME_UPPER_LIMIT = 200;
      }
    }
    // Null is always accepted. Otherwise, the name is accepted only when
    // PersistenceHelper.checkStoredLength reports that it fits within the cached limit.
    if (_phaseName == null || PersistenceHelper.checkStoredLength (_phaseName.toString (), PHASE_NAME_UPPER_LIMIT, true)) {
      return;
    } else {
      // The reported limit is the smaller of the cached limit and DB_MAX_SQL_STRING_SIZE /
      // DB_MAX_BYTES_PER_CHAR. For example, a limit of 200 with a ratio of 1333 reports 200. The
      // event carries the current phaseName and the rejected value.
      throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new PropertyDisplayName (CLASSNAME,PHASE_NAME),String.valueOf(Math.min(PHASE_NAME_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) } ,new PropertyChangeEvent(this, "phaseName", phaseName, _phaseName));
    }
  }
  /** * @return The referenced voting event audit, or null **/
  public WfVotingEventAudit getVotingEventAudit () {
    // Resolves the object through the reference and casts it to WfVotingEventAudit; the setter's
    // type check is what keeps this cast from failing for values set through the setters.
    return (votingEventAuditReference !=null) ? (WfVotingEventAudit) votingEventAuditReference.getObject () : null;
  }
  /** * @return Gets the value of votingEventAuditReference **/
  public ObjectReference getVotingEventAuditReference () {
    return votingEventAuditReference;
  }
  public void setVotingEventAudit (final WfVotingEventAudit _votingEventAudit) throws WTPropertyVetoException, wt.util.WTException {
    // A non-null audit is wrapped in a new ObjectReference. Null is passed on as a null reference,
    // which the validator rejects, so this property cannot be cleared through either setter.
    setVotingEventAuditReference ( (_votingEventAudit == null) ? null : ObjectReference.newObjectReference (_votingEventAudit )  );
  }
  public void setVotingEventAuditReference (final ObjectReference _votingEventAuditReference) throws WTPropertyVetoException {
    // Validation runs before assignment, so a veto leaves the previous reference in place.
    votingEventAuditReferenceValidate (_votingEventAuditReference);
    votingEventAuditReference = _votingEventAuditReference;
  }
  /**
  * The reference is required and must point to a WfVotingEventAudit.
  *  */
  void votingEventAuditReferenceValidate (final ObjectReference _votingEventAuditReference) throws WTPropertyVetoException {
    // Rejects with key "22" when the reference is missing or has no referenced class. A reference
    // to the wrong type is rejected with key "35" in the branch below.
    if ( (_votingEventAuditReference == null || _votingEventAuditReference.getReferencedClass() == null)) {
      throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "22", new Object [] {new PropertyDisplayName (CLASSNAME,VOTING_EVENT_AUDIT_REFERENCE)}, new PropertyChangeEvent (this, VOTING_EVENT_AUDIT_REFERENCE, votingEventAuditReference, _votingEventAuditReference));
    } else {
      // This point is reached only with a non-null referenced class, so isAssignableFrom decides
      // the outcome: WfVotingEventAudit or any subclass passes.
      if ( !(_votingEventAuditReference == null || _votingEventAuditReference.getReferencedClass() == null) && !WfVotingEventAudit.class.isAssignableFrom(_votingEventAuditReference.getReferencedClass())) {
        throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "35", new Object [] {new PropertyDisplayName (CLASSNAME,VOTING_EVENT_AUDIT_REFERENCE),"ObjectReference"}, new PropertyChangeEvent (this, VOTING_EVENT_AUDIT_REFERENCE, votingEventAuditReference, _votingEventAuditReference));
      } else {
        return;
      }
    }
  }
  /** * @return The referenced primary business object, or null **/
  public Persistable getPrimaryBusinessObject () {
    // Resolves through the reference and casts to Persistable; returns null only when no reference
    // is set.
    return (primaryBusinessObjectReference !=null) ? (Persistable) primaryBusinessObjectReference.getObject () : null;
  }
  /** * @return Gets the value of primaryBusinessObjectReference **/
  public ObjectReference getPrimaryBusinessObjectReference () {
    return primaryBusinessObjectReference;
  }
  public void setPrimaryBusinessObject (final Persistable _primaryBusinessObject) throws WTPropertyVetoException, wt.util.WTException {
    // Follows the same wrap-and-delegate pattern as setVotingEventAudit; passing null ends in a
    // veto because the reference is required.
    setPrimaryBusinessObjectReference ( (_primaryBusinessObject == null) ? null : ObjectReference.newObjectReference (_primaryBusinessObject )  );
  }
  public void setPrimaryBusinessObjectReference (final ObjectReference _primaryBusinessObjectReference) throws WTPropertyVetoException {
    primaryBusinessObjectReferenceValidate (_primaryBusinessObjectReference);
    primaryBusinessObjectReference = _primaryBusinessObjectReference;
  }
  /**
  * The reference is required and must point to a Persistable.
  *  */
  void primaryBusinessObjectReferenceValidate (final ObjectReference _primaryBusinessObjectReference) throws WTPropertyVetoException {
    // Same two-step rule as the audit reference: a null reference or null referenced class gives
    // key "22", and a non-Persistable class gives key "35".
    if ( (_primaryBusinessObjectReference == null || _primaryBusinessObjectReference.getReferencedClass() == null)) {
      throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "22", new Object [] {new PropertyDisplayName (CLASSNAME,PRIMARY_BUSINESS_OBJECT_REFERENCE)}, new PropertyChangeEvent (this, PRIMARY_BUSINESS_OBJECT_REFERENCE, primaryBusinessObjectReference, _primaryBusinessObjectReference));
    } else {
      // Any class implementing Persistable passes, so the primary object can be of any persistable
      // type.
      if ( !(_primaryBusinessObjectReference == null || _primaryBusinessObjectReference.getReferencedClass() == null) && !Persistable.class.isAssignableFrom(_primaryBusinessObjectReference.getReferencedClass())) {
        throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "35", new Object [] {new PropertyDisplayName (CLASSNAME,PRIMARY_BUSINESS_OBJECT_REFERENCE),"ObjectReference"}, new PropertyChangeEvent (this, PRIMARY_BUSINESS_OBJECT_REFERENCE, primaryBusinessObjectReference, _primaryBusinessObjectReference));
      } else {
        return;
      }
    }
  }
  /** * @return The referenced parent workflow record, or null **/
  public WorkflowRecord getParentWorkflowRecord () {
    // Returns null when no parent is set; this is the normal case for a top-level record.
    return (parentWorkflowRecordReference !=null) ? (WorkflowRecord) parentWorkflowRecordReference.getObject () : null;
  }
  /** * @return Gets the value of parentWorkflowRecordReference **/
  public ObjectReference getParentWorkflowRecordReference () {
    return parentWorkflowRecordReference;
  }
  public void setParentWorkflowRecord (final WorkflowRecord _parentWorkflowRecord) throws WTPropertyVetoException, wt.util.WTException {
    // Here null produces a null reference, and that reference passes validation, so this setter
    // can clear the parent.
    setParentWorkflowRecordReference ( (_parentWorkflowRecord == null) ? null : ObjectReference.newObjectReference (_parentWorkflowRecord )  );
  }
  public void setParentWorkflowRecordReference (final ObjectReference _parentWorkflowRecordReference) throws WTPropertyVetoException {
    // A vetoed value leaves the old parent reference unchanged.
    parentWorkflowRecordReferenceValidate (_parentWorkflowRecordReference);
    parentWorkflowRecordReference = _parentWorkflowRecordReference;
  }
  /**
  * The reference is optional; if it resolves to a class, that class must be a WorkflowRecord.
  *  */
  void parentWorkflowRecordReferenceValidate (final ObjectReference _parentWorkflowRecordReference) throws WTPropertyVetoException {
    // A null reference is accepted, and so is a reference whose referenced class is null. A
    // reference to WorkflowRecord or a subclass is accepted. A reference to any other class is
    // vetoed with key "35".
    if (!(_parentWorkflowRecordReference == null || _parentWorkflowRecordReference.getReferencedClass() == null) && !WorkflowRecord.class.isAssignableFrom(_parentWorkflowRecordReference.getReferencedClass())) {
      throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "35", new Object [] {new PropertyDisplayName (CLASSNAME,PARENT_WORKFLOW_RECORD_REFERENCE),"ObjectReference"}, new PropertyChangeEvent (this, PARENT_WORKFLOW_RECORD_REFERENCE, parentWorkflowRecordReference, _parentWorkflowRecordReference));
    } else {
      return;
    }
  }
  /** * @return The name of the container of the receiver, or null if there is no container reference **/
  public String getContainerName () {
    // Any NullPointerException is caught, which covers a null containerReference, so the method
    // returns null instead of throwing.
    try  {
      return getContainerReference ().getName ();
    } catch (NullPointerException npe) {
    } return null;
  }
  /** * @return The container of the receiver, null if none. **/
  @Override
  public WTContainer getContainer () {
    // Resolves the container through the reference and casts it to WTContainer, returning null
    // only when no reference is set.
    return  (containerReference != null) ? (WTContainer) containerReference.getObject(): null ;
  }
  /** * @return The container reference of the receiver **/
  @Override
  public WTContainerRef getContainerReference () {
    return containerReference;
  }
  public void setContainer (final WTContainer _container) throws WTPropertyVetoException, wt.util.WTException {
    // The container is wrapped with WTContainerRef.newWTContainerRef; null becomes a null
    // reference, which containerReferenceValidate rejects.
    setContainerReference ( (_container == null) ? null : WTContainerRef.newWTContainerRef (_container )  );
  }
  /**
  * @param  _containerReference a container reference
  * @exception  WTPropertyVetoException if validation fails
  *  */
  @Override
  public void setContainerReference (final WTContainerRef _containerReference) throws WTPropertyVetoException {
    // Validation runs before assignment, so a veto leaves the existing container reference in
    // place.
    containerReferenceValidate (_containerReference);
    containerReference = _containerReference;
  }
  /**
  * validation for container reference. It must not be null, and it must represent
  *   an object that implements WTContainer.
  * @param  _containerReference qualified as described above.
  * @exception  WTPropertyVetoException fails to meet rules
  *  */
  void containerReferenceValidate (final WTContainerRef _containerReference) throws WTPropertyVetoException {
    // A missing reference, or one whose referenced class is null, gives key "22"; the nested
    // branch gives key "35" for a non-WTContainer class.
    if ( (_containerReference == null || _containerReference.getReferencedClass() == null)) {
      throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "22", new Object [] {new PropertyDisplayName (CLASSNAME,"containerReference")}, new PropertyChangeEvent (this, "containerReference", containerReference, _containerReference));
    } else {
      // This point is reached only with a non-null referenced class; any WTContainer
      // implementation passes.
      if ( !(_containerReference == null || _containerReference.getReferencedClass() == null) && !WTContainer.class.isAssignableFrom(_containerReference.getReferencedClass())) {
        throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "35", new Object [] {new PropertyDisplayName (CLASSNAME,"containerReference"),"WTContainerRef"}, new PropertyChangeEvent (this, "containerReference", containerReference, _containerReference));
      } else {
        return;
      }
    }
  }
  /**  * @return Domain inheritance flag
  *  */
  @Override
  public boolean isInheritedDomain () {
    return inheritedDomain;
  }
  /**
  * Domain inheritance flag
  *  */
  @Override
  public void setInheritedDomain (final boolean _inheritedDomain) throws WTPropertyVetoException {
    // inheritedDomainValidate has an empty body, so every boolean value is accepted and this call
    // never throws.
    inheritedDomainValidate (_inheritedDomain);
    inheritedDomain = _inheritedDomain;
  }
  /** validation for Domain flag
  *  */
  void inheritedDomainValidate (final boolean _inheritedDomain) throws WTPropertyVetoException {}
  /**
  * return  The domain in which this object is administered
  *  */
  @Override
  public AdminDomainRef getDomainRef () {
    return domainRef;
  }
  /**
  * set The domain in which this object is administered
  *  */
  @Override
  public void setDomainRef (final AdminDomainRef _domainRef) {
    // Assigns with no validation and declares no veto, so null or any domain reference is stored
    // as given.
    domainRef = _domainRef ;
  }
  /**  * @return Explicit declaration of administrative locking
  *  */
  public AdministrativeLock getAdministrativeLock () {
    return administrativeLock;
  }
  /**
  * Explicit declaration of administrative locking
  *  */
  public void setAdministrativeLock (final AdministrativeLock _administrativeLock) throws WTPropertyVetoException {
    // administrativeLockValidate is empty, so null and any lock value are accepted.
    administrativeLockValidate (_administrativeLock);
    administrativeLock = _administrativeLock;
  }
  /** validation for Explicit declaration of administrative locking
  *  */
  void administrativeLockValidate (final AdministrativeLock _administrativeLock) throws WTPropertyVetoException {}
  /**
  * @return The set of access control entries explicitly defined by the receiver
  *  */
  @Override
  public AclEntrySet getEntrySet () {
    return entrySet;
  }
  /**
  * set The set of access control entries explicitly defined by the receiver
  *  */
  @Override
  public void setEntrySet (final AclEntrySet _entrySet) {
    // Assigns directly with no validation and no veto, the same as setDomainRef.
    entrySet = _entrySet ;
  }
  /** * @return The conceptual classname of the receiver.
  *  */
  @Override
  public String getConceptualClassname () {
    // Returns the WorkflowRecord name held in CLASSNAME rather than getClass(), so every instance
    // is introspected under that name.
    return CLASSNAME;
  }
  /** * @return The ClassInfo of the receiver.
  *  */
  @Override
  public ClassInfo getClassInfo () throws WTIntrospectionException {
    // Looks up introspection data by the conceptual class name, so it describes WorkflowRecord's
    // properties.
    return WTIntrospector.getClassInfo (getConceptualClassname ());
  }
  /** * @return The display name of the receiver's conceptual class, or the
  *       unqualified class name if introspection fails.
  *  */
  @Override
  public String getType () {
    try  {
      // If introspection throws, the catch falls through to the unqualified name; for example,
      // wt.change2.WorkflowRecord gives WorkflowRecord.
      return getClassInfo ().getDisplayName ();
    } catch (WTIntrospectionException wti) {
    } return WTStringUtilities.tail (getConceptualClassname () , '.');
  }
  @Override
  public void writeExternal (final ObjectOutput out) throws IOException {
    // The version number goes first so readExternal can choose a matching reader before it touches
    // any field. Superclass state follows, then the fields in alphabetical order, which
    // readVersion7016219890527168912L must read in exactly the same sequence.
    out.writeLong (EXTERNALIZATION_VERSION_UID);
    super.writeExternal (out);
    out.writeObject (administrativeLock);
    out.writeObject (containerReference);
    out.writeObject (domainRef);
    out.writeObject (entrySet);
    out.writeBoolean (inheritedDomain);
    out.writeObject (parentWorkflowRecordReference);
    // phaseName is written with writeObject rather than a string method, so a null name survives
    // the round trip.
    out.writeObject (phaseName);
    out.writeObject (primaryBusinessObjectReference);
    out.writeObject (votingEventAuditReference);
  }
  /**
   * Lets subclasses run the superclass writeExternal directly, without also writing this class's
   * fields.
   */
  protected void super_writeExternal_WorkflowRecord (final ObjectOutput out) throws IOException {
    super.writeExternal (out);
  }
  @Override
  public void readExternal (final ObjectInput in) throws IOException, ClassNotFoundException {
    // The version must be read first because writeExternal wrote it ahead of everything else.
    final long version = in.readLong ();
    WorkflowRecord th = (WorkflowRecord)this;
    // The two false flags mean the number just read is the externalization version and the
    // superclass state should be read first.
    readVersion (th , in , version , false /* if true indicates version passed in was not the externalization version */, false /* if true indicates superReadExternal should not be called */ );
  }
  /**
   * Lets subclasses read only the superclass state, bypassing this class's version dispatch.
   */
  protected void super_readExternal_WorkflowRecord (final ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal (in);
  }
  @Override
  public void writeExternal (final PersistentStoreIfc stream) throws SQLException, DatastoreException {
    // The persistent-store path has no version number: fields are stored by column name, so their
    // order here does not affect reading. The superclass columns are still written first, as in
    // readExternal.
    super.writeExternal (stream);
    stream.writeObject ("administrativeLock", administrativeLock, AdministrativeLock.class, false);
    stream.writeObject ("containerReference", containerReference, WTContainerRef.class, true);
    stream.writeObject ("domainRef", domainRef, AdminDomainRef.class, true);
    // entrySet is stored inline under the property name "entrySet" with the column name
    // "blob$entrySet"; getInlineObject must use the same pair.
    stream.setInlineObject ("entrySet", "blob$entrySet", entrySet);
    stream.setBoolean ("inheritedDomain", inheritedDomain);
    stream.writeObject ("parentWorkflowRecordReference", parentWorkflowRecordReference, ObjectReference.class, true);
    stream.setString ("phaseName", phaseName);
    stream.writeObject ("primaryBusinessObjectReference", primaryBusinessObjectReference, ObjectReference.class, true);
    stream.writeObject ("votingEventAuditReference", votingEventAuditReference, ObjectReference.class, true);
  }
  @Override
  public void readExternal (final PersistentRetrieveIfc stream) throws SQLException, DatastoreException {
    // Each readObject call also receives the current field value along with the expected class and
    // the flag used when writing.
    super.readExternal (stream);
    administrativeLock = (AdministrativeLock) stream.readObject ("administrativeLock", administrativeLock, AdministrativeLock.class, false);
    containerReference = (WTContainerRef) stream.readObject ("containerReference", containerReference, WTContainerRef.class, true);
    domainRef = (AdminDomainRef) stream.readObject ("domainRef", domainRef, AdminDomainRef.class, true);
    entrySet = (AclEntrySet) stream.getInlineObject ("entrySet", "blob$entrySet");
    inheritedDomain = stream.getBoolean ("inheritedDomain");
    parentWorkflowRecordReference = (ObjectReference) stream.readObject ("parentWorkflowRecordReference", parentWorkflowRecordReference, ObjectReference.class, true);
    phaseName = stream.getString ("phaseName");
    primaryBusinessObjectReference = (ObjectReference) stream.readObject ("primaryBusinessObjectReference", primaryBusinessObjectReference, ObjectReference.class, true);
    votingEventAuditReference = (ObjectReference) stream.readObject ("votingEventAuditReference", votingEventAuditReference, ObjectReference.class, true);
  }
  // -------------------------------------------
  // start of versioning machinery
  boolean readVersion7016219890527168912L (final ObjectInput in, final long arg_version, final boolean arg_no_super )  throws IOException, ClassNotFoundException {
    if (!arg_no_super) {
      super.readExternal (in);
    }
    administrativeLock = (AdministrativeLock)in.readObject ();
    containerReference = (WTContainerRef)in.readObject ();
    domainRef = (AdminDomainRef)in.readObject ();
    entrySet = (AclEntrySet)in.readObject ();
    inheritedDomain = in.readBoolean ();
    parentWorkflowRecordReference = (ObjectReference)in.readObject ();
    phaseName = (java.lang.String)in.readObject ();
    primaryBusinessObjectReference = (ObjectReference)in.readObject ();
    votingEventAuditReference = (ObjectReference)in.readObject ();
    // Always returns true once every field has been read; a stream error is reported by exception
    // instead.
    return true;
  }
  protected boolean readVersion (final WorkflowRecord th, final ObjectInput in, final long arg_version, final boolean arg_not_ext_version, final boolean arg_no_super )  throws IOException, ClassNotFoundException {
    // An exact version match goes to the current-layout reader. Any other value goes to
    // readOldVersion, which in this class throws InvalidClassException.
    if (arg_version == EXTERNALIZATION_VERSION_UID)
      return readVersion7016219890527168912L (in, arg_version, arg_no_super);
    else {
      // readOldVersion runs before the rewrite request, so if it throws, no rewrite is requested.
      final boolean readOldVersion_result= readOldVersion (in, arg_version, arg_not_ext_version, arg_no_super);
      // Make sure fields are correct version.
      if (in instanceof PDSObjectInput) {
        // After an older layout is read from a PDSObjectInput, the stored blob is flagged for
        // rewriting so it is saved again in the current layout.
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
      }
      return readOldVersion_result;
    }
  }
  /**
   * Exposes the superclass readVersion so subclasses can dispatch the parent's versioned read
   * themselves.
   */
  protected boolean super_readVersion_WorkflowRecord (final _WorkflowRecord th, final ObjectInput in, final long arg_version, final boolean arg_not_ext_version, final boolean arg_no_super )  throws IOException, ClassNotFoundException {
    return super.readVersion (th, in, arg_version, arg_not_ext_version, arg_no_super);
  }
  boolean readOldVersion (final ObjectInput in, final long arg_version, final boolean arg_not_ext_version, final boolean arg_no_super )  throws IOException, ClassNotFoundException {
    // The message includes the stream's version number and EXTERNALIZATION_VERSION_UID, so a
    // mismatch can be diagnosed from the exception text alone.
    throw new InvalidClassException (CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + arg_version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
  }
  // end of versioning machinery
}

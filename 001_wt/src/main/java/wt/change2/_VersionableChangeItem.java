/*
 * Holds the persisted state of a versioned change item and exposes it as bean properties, split
 * into stored fields and getters derived from them. Most setters pass the new value to a
 * package-private validate hook before assigning it. The hooks for template, versionInfo,
 * iterationInfo, state, federatableInfo and masterReference reject null, and the rest are empty.
 * Derived getters follow chains such as iterationInfo to modifier to e-mail and turn a
 * NullPointerException into null, false or 0, while organization data is read from and written to
 * the master object. There are two persistence paths. One uses Java object streams led by a
 * version long that readVersion dispatches on, and the other transfers each field by column
 * through PersistentStoreIfc and PersistentRetrieveIfc; in both, each reader must mirror its
 * writer.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;

import wt.access.AclEntrySet;
import wt.access.PolicyAccessControlled;
import wt.access.SecurityLabeled;
import wt.access.SecurityLabels;
import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.enterprise.TemplateInfo;
import wt.facade.persistedcollection.PersistedCollectable;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.fc.WTStringSet;
import wt.fc.adminlock.AdministrativeLock;
import wt.index.Indexable;
import wt.index.IndexerSet;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.lifecycle.IteratedLifeCycleManaged;
import wt.lifecycle.LifeCycleState;
import wt.lifecycle.LifeCycleTemplateReference;
import wt.meeting.actionitem.IteratedSubjectOfActionItem;
import wt.notify.Notifiable;
import wt.org.OrganizationOwnedMaster;
import wt.org.OrganizationOwnedVersion;
import wt.org.WTPrincipalReference;
import wt.ownership.Ownable;
import wt.ownership.Ownership;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.projmgmt.deliverable.VersionedSubjectOfDeliverable;
import wt.reservation.Reservable;
import wt.team.TeamReference;
import wt.team.TeamTemplateReference;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTStringUtilities;
import wt.vc.ControlBranch;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.OneOffVersionIdentifier;
import wt.vc.OneOffVersionInfo;
import wt.vc.OneOffVersioned;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;

public abstract class _VersionableChangeItem extends WTObject
		implements ChangeItem, OneOffVersioned, Notifiable,
		IteratedLifeCycleManaged, DomainAdministered, Indexable, Ownable,
		OrganizationOwnedVersion, SecurityLabeled, PolicyAccessControlled,
		Federatable, PersistedCollectable, IteratedSubjectOfActionItem, VersionedSubjectOfDeliverable, Reservable, Externalizable
{
	/**
	 * Standard Java serialization UID; the stream layout checked by readExternal is governed
	 * separately by EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Names VersionableChangeItem rather than this abstract class, so getConceptualClassname, the
	 * veto messages and the InvalidClassException text report that name for any subclass that does
	 * not override them.
	 */
	final static String CLASSNAME = VersionableChangeItem.class.getName();
	/**
	 * The flag which indicates whether this is the latest change item
	 **/
	public static final String LATEST = "latest";
	/**
	 * New objects start flagged as the latest change item; both readers overwrite this default
	 * with the stored value.
	 */
	boolean latest = true;
	/**
	 * The person that initially created the object.
	 **/
	public static final String CREATOR = "creator";
	/**
	 * There is no setter for this field in this class; the readers below assign it.
	 */
	WTPrincipalReference creator ;
	/**
	 * The need date for this problem report, change notice, or work item.
	 **/
	public static final String NEED_DATE = "needDate";
	Timestamp needDate ;
	/**
	 * Whether or not investigation will be required
	 **/
	public static final String INVESTIGATION_REQUIRED = "investigationRequired";
	/**
	 * Boolean object rather than primitive, so it can be null for unset; both persistence paths
	 * carry it as an object, and investigationCompleted works the same way.
	 */
	Boolean investigationRequired ;
	/**
	 * Whether or not investigation has been completed
	 **/
	public static final String INVESTIGATION_COMPLETED = "investigationCompleted";
	Boolean investigationCompleted ;
	/**
	 * Reference to the original location.
	 **/
	public static final String ORIGINATING_LOCATION = "originatingLocation";
	ObjectReference originatingLocation ;
	/**
	 * Reference to the object the originatingLocation is used by.
	 **/
	public static final String ORIGINATED_BY = "originatedBy";
	ObjectReference originatedBy ;
	/**
	 * The lock field used to control application of changes.
	 **/
	public static final String CHANGE_APPLICATION_LOCK = "changeApplicationLock";


	public boolean isLatest() {
		return latest;
	}

	/**
	 * Runs latestValidate before assigning, so a veto thrown by an override leaves the old value
	 * in place.
	 */
	public void setLatest(boolean latest)
			throws wt.util.WTPropertyVetoException {
		latestValidate(latest);
		this.latest = latest;
	}

	/**
	 * Empty hook, package-private so a subclass in wt.change2 can override it and throw
	 * WTPropertyVetoException to reject a value; the other empty validate hooks below work the
	 * same way.
	 */
	void latestValidate(boolean latest)
			throws wt.util.WTPropertyVetoException {
	}

	public WTPrincipalReference getCreator() {
		return creator;
	}

	public Timestamp getNeedDate() {
		return needDate;
	}

	public void setNeedDate(Timestamp needDate)
			throws wt.util.WTPropertyVetoException {
		needDateValidate(needDate);
		this.needDate = needDate;
	}

	void needDateValidate(Timestamp needDate)
			throws wt.util.WTPropertyVetoException {
	}

	public Boolean getInvestigationRequired() {
		return investigationRequired;
	}

	public void setInvestigationRequired(Boolean investigationRequired)
			throws wt.util.WTPropertyVetoException {
		investigationRequiredValidate(investigationRequired);
		this.investigationRequired = investigationRequired;
	}

	void investigationRequiredValidate(Boolean investigationRequired)
			throws wt.util.WTPropertyVetoException {
	}

	public Boolean getInvestigationCompleted() {
		return investigationCompleted;
	}

	public void setInvestigationCompleted(Boolean investigationCompleted)
			throws wt.util.WTPropertyVetoException {
		investigationCompletedValidate(investigationCompleted);
		this.investigationCompleted = investigationCompleted;
	}

	void investigationCompletedValidate(Boolean investigationCompleted)
			throws wt.util.WTPropertyVetoException {
	}

	public ObjectReference getOriginatingLocation() {
		return originatingLocation;
	}

	public void setOriginatingLocation(ObjectReference originatingLocation)
			throws wt.util.WTPropertyVetoException {
		originatingLocationValidate(originatingLocation);
		this.originatingLocation = originatingLocation;
	}

	void originatingLocationValidate(ObjectReference originatingLocation)
			throws wt.util.WTPropertyVetoException {
	}

	public ObjectReference getOriginatedBy() {
		return originatedBy;
	}

	public void setOriginatedBy(ObjectReference originatedBy)
			throws wt.util.WTPropertyVetoException {
		originatedByValidate(originatedBy);
		this.originatedBy = originatedBy;
	}

	void originatedByValidate(ObjectReference originatedBy)
			throws wt.util.WTPropertyVetoException {
	}

	/**
	 * Defaults to 0 for a new object and is carried as a plain long in both persistence paths.
	 */
	long changeApplicationLock = 0l;
	public static final String RESOLUTION_DATE = "resolutionDate";
	Timestamp resolutionDate ;

	public long getChangeApplicationLock() {
		return changeApplicationLock;
	}

	public void setChangeApplicationLock(long changeApplicationLock)
			throws wt.util.WTPropertyVetoException {
		changeApplicationLockValidate(changeApplicationLock);
		this.changeApplicationLock = changeApplicationLock;
	}

	void changeApplicationLockValidate(long changeApplicationLock)
			throws wt.util.WTPropertyVetoException {
	}

	public Timestamp getResolutionDate() {
		return resolutionDate;
	}

	/**
	 * Unlike most setters here it has no validation hook, so any value, including null, is stored
	 * as given.
	 */
	public void setResolutionDate(Timestamp resolutionDate) {
		this.resolutionDate = resolutionDate;
	}

/**
 * Returns null when no creator reference is set, because the NullPointerException from
 * dereferencing a null getCreator() is caught; getCreatorName and getCreatorFullName follow the
 * same rule.
 */
public String getCreatorEMail() {
  try {
    return getCreator().getEMail();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getCreatorName() {
  try {
    return getCreator().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getCreatorFullName() {
  try {
    return getCreator().getFullName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


TemplateInfo template;


public TemplateInfo getTemplate() {
  return template;
}


public void setTemplate(TemplateInfo template)
	throws wt.util.WTPropertyVetoException {
  templateValidate(template);
  this.template = template;
}


/**
 * Rejects null, so setTemplate(null) throws WTPropertyVetoException carrying a PropertyChangeEvent
 * with the current and proposed values, and the field stays unchanged; versionInfo, iterationInfo,
 * state and federatableInfo are checked the same way.
 */
void templateValidate(TemplateInfo template)
	throws wt.util.WTPropertyVetoException {
  if( template == null ) {
    throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
	"22", new Object[] {
		new wt.introspection.PropertyDisplayName(CLASSNAME, "template")},
	new java.beans.PropertyChangeEvent(this, "template", this.template,
	template));
  }
}


/**
 * To determine if this versionable is a template
 **/
public boolean isTemplated() {
  // False when no TemplateInfo is set; otherwise the TemplateInfo's own flag decides.
  try {
    return getTemplate().isTemplated();
  }
  catch( NullPointerException _e ) {
    return false;
  }
}


OneOffVersionInfo oneOffVersionInfo;


public OneOffVersionInfo getOneOffVersionInfo() {
  return oneOffVersionInfo;
}


public void setOneOffVersionInfo(OneOffVersionInfo oneOffVersionInfo)
	throws wt.util.WTPropertyVetoException {
  oneOffVersionInfoValidate(oneOffVersionInfo);
  this.oneOffVersionInfo = oneOffVersionInfo;
}


void oneOffVersionInfoValidate(OneOffVersionInfo oneOffVersionInfo)
	throws wt.util.WTPropertyVetoException {
}


/**
 * Null when oneOffVersionInfo is unset, since the null dereference is caught.
 */
public OneOffVersionIdentifier getOneOffVersionIdentifier() {
  try {
    return getOneOffVersionInfo().getIdentifier();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


VersionInfo versionInfo;


public VersionInfo getVersionInfo() {
  return versionInfo;
}


public void setVersionInfo(VersionInfo versionInfo)
	throws wt.util.WTPropertyVetoException {
  versionInfoValidate(versionInfo);
  this.versionInfo = versionInfo;
}


void versionInfoValidate(VersionInfo versionInfo)
	throws wt.util.WTPropertyVetoException {
  if( versionInfo == null ) {
    throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
	"22", new Object[] {
		new wt.introspection.PropertyDisplayName(CLASSNAME, "versionInfo")},
	new java.beans.PropertyChangeEvent(this, "versionInfo",
	this.versionInfo, versionInfo));
  }
}


/**
 * Same null rule applied to versionInfo, which setVersionInfo never lets become null but which is
 * null on a new object until it is set or read.
 */
public VersionIdentifier getVersionIdentifier() {
  try {
    return getVersionInfo().getIdentifier();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * Not validated, and only the object-stream path carries it, and then only when the stream is not
 * a PDSObjectOutput; the datastore writer does not store it.
 */
ControlBranch controlBranch;


public ControlBranch getControlBranch() {
  return controlBranch;
}


public void setControlBranch(ControlBranch controlBranch)
	throws wt.util.WTPropertyVetoException {
  controlBranchValidate(controlBranch);
  this.controlBranch = controlBranch;
}


void controlBranchValidate(ControlBranch controlBranch)
	throws wt.util.WTPropertyVetoException {
}


/**
 * Source for the iteration, modifier and branch getters below; iterationInfoValidate keeps
 * setIterationInfo from storing null.
 */
IterationInfo iterationInfo;


public IterationInfo getIterationInfo() {
  return iterationInfo;
}


public void setIterationInfo(IterationInfo iterationInfo)
	throws wt.util.WTPropertyVetoException {
  iterationInfoValidate(iterationInfo);
  this.iterationInfo = iterationInfo;
}


void iterationInfoValidate(IterationInfo iterationInfo)
	throws wt.util.WTPropertyVetoException {
  if( iterationInfo == null ) {
    throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
	"22", new Object[] {
		new wt.introspection.PropertyDisplayName(CLASSNAME, "iterationInfo")},
	new java.beans.PropertyChangeEvent(this, "iterationInfo",
	this.iterationInfo, iterationInfo));
  }
}


public String getIterationNote() {
  try {
    return getIterationInfo().getNote();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * The modifier getters read through iterationInfo and return null when iterationInfo or its
 * modifier is null, for example on a new object whose iterationInfo has not been set yet.
 */
public WTPrincipalReference getModifier() {
  try {
    return getIterationInfo().getModifier();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getModifierEMail() {
  try {
    return getIterationInfo().getModifier().getEMail();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getModifierName() {
  try {
    return getIterationInfo().getModifier().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getModifierFullName() {
  try {
    return getIterationInfo().getModifier().getFullName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public IterationIdentifier getIterationIdentifier() {
  try {
    return getIterationInfo().getIdentifier();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * Returns 0 rather than null when iterationInfo is unset because the return type is a primitive
 * long, so 0 also stands for no iteration info.
 */
public long getBranchIdentifier() {
  try {
    return getIterationInfo().getBranchId();
  }
  catch( NullPointerException _e ) {
    return 0l;
  }
}


/**
 * False when iterationInfo is unset.
 */
public boolean isLatestIteration() {
  try {
    return getIterationInfo().isLatest();
  }
  catch( NullPointerException _e ) {
    return false;
  }
}


/**
 * Resolves the master through ObjectReference.getObject and casts it to Mastered; returns null
 * without resolving when no master reference is set.
 */
public wt.vc.Mastered getMaster() {
  return (null != masterReference) ?
      (wt.vc.Mastered)masterReference.getObject() : null;
}


ObjectReference masterReference;


public wt.fc.ObjectReference getMasterReference() {
  return masterReference;
}


/**
 * Wraps the master in a new ObjectReference and stores it through setMasterReference, so the same
 * validation applies and passing null ends in a veto; the master must also be an
 * OrganizationOwnedMaster, or the cast throws ClassCastException.
 */
public void setMaster(wt.vc.Mastered master)
	throws wt.util.WTPropertyVetoException, wt.util.WTException {
  setMasterReference((master == null) ? null
      : wt.fc.ObjectReference.newObjectReference((OrganizationOwnedMaster)master));
}


public void setMasterReference(ObjectReference masterReference)
	throws wt.util.WTPropertyVetoException {
  masterReferenceValidate(masterReference);
  this.masterReference = masterReference;
}


/**
 * Two checks in order: a null reference, or one whose referenced class is null, is vetoed with
 * message key 22 of the introspection resource; a reference whose class is not assignable to
 * Mastered is vetoed with key 35.
 */
void masterReferenceValidate(ObjectReference masterReference)
	throws wt.util.WTPropertyVetoException {
  if( (masterReference == null) || (masterReference.getReferencedClass() == null) )
  {
    throw new wt.util.WTPropertyVetoException(
	"wt.introspection.introspectionResource",
	"22",
	new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,
	"masterReference")},
	new java.beans.PropertyChangeEvent(this, "masterReference",
	this.masterReference, masterReference));
  }
  else if( (masterReference != null)
      && (masterReference.getReferencedClass() != null)
      && !wt.vc.Mastered.class.isAssignableFrom(
      masterReference.getReferencedClass()) )
  {
    throw new wt.util.WTPropertyVetoException(
	"wt.introspection.introspectionResource",
	"35",
	new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,
	"masterReference"), "ObjectReference"},
	new java.beans.PropertyChangeEvent(this, "masterReference",
	this.masterReference, masterReference));
  }
}


static int EVENT_SET_UPPER_LIMIT = -1;


/**
 * A set of event class names, as fully qualified class paths.
 **/
WTStringSet eventSet ;


public WTStringSet getEventSet() {
  return eventSet;
}


public void setEventSet(WTStringSet eventSet) {
  this.eventSet = eventSet;
}


LifeCycleState state;


public LifeCycleState getState() {
  return state;
}


public void setState(LifeCycleState state)
	throws wt.util.WTPropertyVetoException {
  stateValidate(state);
  this.state = state;
}


void stateValidate(LifeCycleState state)
	throws wt.util.WTPropertyVetoException {
  if( state == null ) {
    throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
	"22", new Object[] {
		new wt.introspection.PropertyDisplayName(CLASSNAME, "state")},
	new java.beans.PropertyChangeEvent(this, "state", this.state,
	state));
  }
}


/**
 * The lifecycle getters read through state and return null, or false for the boolean ones, when
 * state is null or, for getLifeCycleName and isLifeCycleBasic, when its lifecycle id is null.
 */
public String getLifeCycleName() {
  try {
    return getState().getLifeCycleId().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public wt.lifecycle.State getLifeCycleState() {
  try {
    return getState().getState();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public boolean isLifeCycleAtGate() {
  try {
    return getState().isAtGate();
  }
  catch( NullPointerException _e ) {
    return false;
  }
}


public LifeCycleTemplateReference getLifeCycleTemplate() {
  try {
    return getState().getLifeCycleId();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public boolean isLifeCycleBasic() {
  try {
    return getState().getLifeCycleId().isBasic();
  }
  catch( NullPointerException _e ) {
    return false;
  }
}


AclEntrySet entrySet;


public AclEntrySet getEntrySet() {
  return entrySet;
}


public void setEntrySet(AclEntrySet entrySet) {
  this.entrySet = entrySet;
}


AdministrativeLock administrativeLock;


public AdministrativeLock getAdministrativeLock() {
  return administrativeLock;
}


public void setAdministrativeLock(AdministrativeLock administrativeLock)
	throws wt.util.WTPropertyVetoException {
  administrativeLockValidate(administrativeLock);
  this.administrativeLock = administrativeLock;
}


void administrativeLockValidate(AdministrativeLock administrativeLock)
	throws wt.util.WTPropertyVetoException {
}


TeamTemplateReference teamTemplateId;


public TeamTemplateReference getTeamTemplateId() {
  return teamTemplateId;
}


public void setTeamTemplateId(TeamTemplateReference teamTemplateId)
	throws wt.util.WTPropertyVetoException {
  teamTemplateIdValidate(teamTemplateId);
  this.teamTemplateId = teamTemplateId;
}


void teamTemplateIdValidate(TeamTemplateReference teamTemplateId)
	throws wt.util.WTPropertyVetoException {
}


TeamReference teamId;


public TeamReference getTeamId() {
  return teamId;
}


public void setTeamId(TeamReference teamId)
	throws wt.util.WTPropertyVetoException {
  teamIdValidate(teamId);
  this.teamId = teamId;
}


void teamIdValidate(TeamReference teamId)
	throws wt.util.WTPropertyVetoException {
}


/**
 * The team and team template getters return null when the matching reference is unset.
 */
public String getTeamName() {
  try {
    return getTeamId().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getTeamIdentity() {
  try {
    return getTeamId().getIdentity();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getTeamTemplateName() {
  try {
    return getTeamTemplateId().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getTeamTemplateIdentity() {
  try {
    return getTeamTemplateId().getIdentity();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * Primitive flag, false for a new object until set or read.
 */
boolean inheritedDomain;


/**
 * Indicates whether a policy domain is inherited.
 **/
public boolean isInheritedDomain() {
  return inheritedDomain;
}


public void setInheritedDomain(boolean inheritedDomain)
	throws wt.util.WTPropertyVetoException {
  inheritedDomainValidate(inheritedDomain);
  this.inheritedDomain = inheritedDomain;
}


void inheritedDomainValidate(boolean inheritedDomain)
	throws wt.util.WTPropertyVetoException {
}


AdminDomainRef domainRef;


public AdminDomainRef getDomainRef() {
  return domainRef;
}


/**
 * No validation hook, so domainRef may be set to null.
 */
public void setDomainRef(AdminDomainRef domainRef) {
  this.domainRef = domainRef;
}


static int INDEXER_SET_UPPER_LIMIT = -1;


/**
 * A set of indexer class names, as fully qualified class paths.
 **/
IndexerSet indexerSet ;


public IndexerSet getIndexerSet() {
  return indexerSet;
}


public void setIndexerSet(IndexerSet indexerSet) {
  this.indexerSet = indexerSet;
}

Ownership ownership;


public Ownership getOwnership() {
  return ownership;
}


public void setOwnership(Ownership ownership) {
  this.ownership = ownership;
}


/**
 * Organization data is not stored on this object: it comes from the master, so this returns null
 * when no master reference is set or it resolves to null; the master must implement
 * OrganizationOwned, or the cast throws ClassCastException.
 */
public WTPrincipalReference getOrganizationReference() {
  try {
    return ((wt.org.OrganizationOwned)getMaster())
	.getOrganizationReference();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * Writes through to the master object instead of a field here; with no master set, getMaster()
 * returns null and the call throws NullPointerException, which, unlike in the getters, is not
 * caught.
 */
public void setOrganizationReference(WTPrincipalReference
	organizationReference) throws wt.util.WTPropertyVetoException {
  ((wt.org.OrganizationOwned)getMaster()).setOrganizationReference(
      organizationReference);
}


/**
 * Casts this object to OrganizationOwned and reads through getOrganization(); null if the
 * organization or its identifier is null, and getOrganizationCodingSystem follows the same path.
 */
public String getOrganizationUniqueIdentifier() {
  try {
    return ((wt.org.OrganizationOwned)this).getOrganization()
	.getOrganizationIdentifier().getUniqueIdentifier();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


public String getOrganizationCodingSystem() {
  try {
    return ((wt.org.OrganizationOwned)this).getOrganization()
	.getOrganizationIdentifier().getCodingSystem();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}


/**
 * Name of the organization principal taken from the master; null when getOrganizationReference()
 * returns null.
 */
public String getOrganizationName() {
  try {
    return getOrganizationReference().getName();
  }
  catch( NullPointerException _e ) {
    return null;
  }
}

SecurityLabels securityLabels;


public SecurityLabels getSecurityLabels() {
  return securityLabels;
}


public void setSecurityLabels(SecurityLabels securityLabels) {
  this.securityLabels = securityLabels;
}


/**
 * federatableInfoValidate requires it to be non-null when set. Like controlBranch, only the
 * non-PDS object stream carries it, and the datastore writer does not store it.
 */
FederatableInfo federatableInfo;

/**
 * Leads every object stream written by writeExternal, and readVersion matches it to choose the
 * reader for this field layout; an old stream read with an unchanged value and a changed field
 * order would go out of step.
 */
public static final long EXTERNALIZATION_VERSION_UID = 1538640570813728225L;


public FederatableInfo getFederatableInfo() {
  return federatableInfo;
}


public void setFederatableInfo(FederatableInfo federatableInfo)
	throws wt.util.WTPropertyVetoException {
  federatableInfoValidate(federatableInfo);
  this.federatableInfo = federatableInfo;
}


void federatableInfoValidate(FederatableInfo federatableInfo)
	throws wt.util.WTPropertyVetoException {
  if( federatableInfo == null ) {
    throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
	"22", new Object[] {
		new wt.introspection.PropertyDisplayName(CLASSNAME, "federatableInfo")},
	new java.beans.PropertyChangeEvent(this, "federatableInfo",
	this.federatableInfo, federatableInfo));
  }
}


/**
 * Returns CLASSNAME, the VersionableChangeItem name, which getClassInfo passes to WTIntrospector
 * as its lookup key.
 */
public String getConceptualClassname() {
  return CLASSNAME;
}


public ClassInfo getClassInfo()
	throws wt.introspection.WTIntrospectionException {
  return WTIntrospector.getClassInfo(getConceptualClassname());
}


/**
 * Prefers the introspected display name; if introspection fails, falls back to the class name
 * passed through WTStringUtilities.tail with '.'.
 */
public String getType() {
  String s;
  try {
    s = getClassInfo().getDisplayName();
  }
  catch( WTIntrospectionException _e ) {
    s = WTStringUtilities.tail(getConceptualClassname(), '.');
  }
  return s;
}


// The stream starts with the externalization version, followed by the
// superclass data and this class's fields.
public void writeExternal(ObjectOutput output)
	throws IOException {
  // Order matters: readVersion1538640570813728225L reads these values back in exactly this
  // sequence, so the version long comes first, then the superclass data, then this class's fields
  // in alphabetical order of their names.
  output.writeLong(EXTERNALIZATION_VERSION_UID);
  super.writeExternal(output);
  output.writeObject(administrativeLock);
  // Primitives go through writeLong and writeBoolean and objects through writeObject; the reader
  // must use the matching method for each slot or the stream goes out of step.
  output.writeLong(changeApplicationLock);
  output.writeObject(creator);
  output.writeObject(domainRef);
  output.writeObject(entrySet);
  output.writeObject(eventSet);
  output.writeObject(indexerSet);
  output.writeBoolean(inheritedDomain);
  output.writeObject(investigationCompleted);
  output.writeObject(investigationRequired);
  output.writeObject(iterationInfo);
  output.writeBoolean(latest);
  output.writeObject(masterReference);
  output.writeObject(needDate);
  output.writeObject(oneOffVersionInfo);
  output.writeObject(originatedBy);
  output.writeObject(originatingLocation);
  output.writeObject(ownership);
  output.writeObject(resolutionDate);
  output.writeObject(securityLabels);
  output.writeObject(state);
  output.writeObject(teamId);
  output.writeObject(teamTemplateId);
  output.writeObject(template);
  output.writeObject(versionInfo);
  // The two extra fields are appended only for streams that are not PDSObjectOutput; the reader
  // applies the same instanceof test to its input, so PDS output must be read back as PDS input.
  if( !(output instanceof PDSObjectOutput) ) {
    output.writeObject(controlBranch);
    output.writeObject(federatableInfo);
  }
}


/**
 * Lets a subclass call WTObject's writeExternal directly, writing only superclass data without
 * this class's fields.
 */
protected void super_writeExternal_VersionableChangeItem(ObjectOutput output)
	throws IOException {
  super.writeExternal(output);
}


public void readExternal(ObjectInput input)
	throws IOException, ClassNotFoundException {
  // The first long selects the reader. Passing false for skipSuper makes that reader also consume
  // the superclass data that follows.
  long serialID = input.readLong();
  readVersion((VersionableChangeItem)this, input, serialID, false, false);
}


/**
 * Lets a subclass call WTObject's readExternal directly, reading only superclass data.
 */
protected void super_readExternal_VersionableChangeItem(ObjectInput input)
	throws IOException, ClassNotFoundException {
  super.readExternal(input);
}


/**
 * Writes the persistent attributes of this object to the datastore.
 */
public void writeExternal(PersistentStoreIfc store)
	throws java.sql.SQLException, wt.pom.DatastoreException {
  // Each field goes to a named column after the superclass columns, and
  // readExternal(PersistentRetrieveIfc) reads the same names; controlBranch and federatableInfo
  // are not written on this path.
  super.writeExternal(store);
  store.writeObject("administrativeLock", administrativeLock,
      AdministrativeLock.class, false);
  store.setLong("changeApplicationLock", changeApplicationLock);
  store.writeObject("creator", creator, WTPrincipalReference.class, true);
  store.writeObject("domainRef", domainRef, AdminDomainRef.class, true);
  // entrySet is stored inline under a column name plus a separate blob column name, and the reader
  // uses the same pair.
  store.setInlineObject("entrySet", "blob$entrySet", entrySet);
  // The event and indexer sets are flattened to strings with toString(), and a null set stays
  // null; the reader rebuilds them with their string constructors.
  store.setString("eventSet", (eventSet == null) ? null : eventSet.toString());
  store.setString("indexerSet", (indexerSet == null) ? null : indexerSet.toString());
  store.setBoolean("inheritedDomain", inheritedDomain);
  store.setBooleanObject("investigationCompleted", investigationCompleted);
  store.setBooleanObject("investigationRequired", investigationRequired);
  store.writeObject("iterationInfo", iterationInfo, IterationInfo.class, true);
  store.setBoolean("latest", latest);
  store.writeObject("masterReference", masterReference, ObjectReference.class,
      true);
  store.setTimestamp("needDate", needDate);
  store.writeObject("oneOffVersionInfo", oneOffVersionInfo,
      OneOffVersionInfo.class, true);
  store.writeObject("originatedBy", originatedBy, ObjectReference.class, true);
  store.writeObject("originatingLocation", originatingLocation,
      ObjectReference.class, true);
  store.writeObject("ownership", ownership, Ownership.class, true);
  store.setTimestamp("resolutionDate", resolutionDate);
  store.writeObject("securityLabels", securityLabels, SecurityLabels.class, true);
  store.writeObject("state", state, LifeCycleState.class, true);
  // The final boolean differs across writeObject calls, being false for administrativeLock, teamId
  // and teamTemplateId. The reader passes the same flag for each column, and the two must stay
  // matched.
  store.writeObject("teamId", teamId, TeamReference.class, false);
  store.writeObject("teamTemplateId", teamTemplateId,
      TeamTemplateReference.class, false);
  store.writeObject("template", template, TemplateInfo.class, true);
  store.writeObject("versionInfo", versionInfo, VersionInfo.class, true);
}


/**
 * Reads the persistent attributes of this object from the datastore.
 */
public void readExternal(PersistentRetrieveIfc store)
	throws java.sql.SQLException, wt.pom.DatastoreException {
  super.readExternal(store);
  administrativeLock = (AdministrativeLock)store.readObject(
      "administrativeLock", administrativeLock, AdministrativeLock.class, false);
  // Primitives use getLong and getBoolean. The investigation flags use getBooleanObject, matching
  // setBooleanObject in the writer and keeping them as Boolean objects.
  changeApplicationLock = store.getLong("changeApplicationLock");
  creator = (WTPrincipalReference)store.readObject("creator", creator,
      WTPrincipalReference.class, true);
  domainRef = (AdminDomainRef)store.readObject("domainRef", domainRef,
      AdminDomainRef.class, true);
  entrySet = (AclEntrySet)store.getInlineObject("entrySet","blob$entrySet");
  // A new set object is built from the column string, so after this read eventSet and indexerSet
  // are non-null even if they were null when written; their contents then depend on how each
  // constructor treats a null string.
  eventSet = new WTStringSet(store.getString("eventSet"));
  indexerSet = new IndexerSet(store.getString("indexerSet"));
  inheritedDomain = store.getBoolean("inheritedDomain");
  investigationCompleted = store.getBooleanObject("investigationCompleted");
  investigationRequired = store.getBooleanObject("investigationRequired");
  iterationInfo = (IterationInfo)store.readObject("iterationInfo",
      iterationInfo, IterationInfo.class, true);
  latest = store.getBoolean("latest");
  masterReference = (ObjectReference)store.readObject("masterReference",
      masterReference, ObjectReference.class, true);
  needDate = store.getTimestamp("needDate");
  oneOffVersionInfo = (OneOffVersionInfo)store.readObject("oneOffVersionInfo",
      oneOffVersionInfo, OneOffVersionInfo.class, true);
  originatedBy = (ObjectReference)store.readObject("originatedBy",
      originatedBy, ObjectReference.class, true);
  originatingLocation = (ObjectReference)store.readObject("originatingLocation",
      originatingLocation, ObjectReference.class, true);
  ownership = (Ownership)store.readObject("ownership", ownership,
      Ownership.class, true);
  resolutionDate = store.getTimestamp("resolutionDate");
  securityLabels = (SecurityLabels)store.readObject("securityLabels",
      securityLabels, SecurityLabels.class, true);
  state = (LifeCycleState)store.readObject("state", state,
      LifeCycleState.class, true);
  teamId = (TeamReference)store.readObject("teamId", teamId,
      TeamReference.class, false);
  teamTemplateId = (TeamTemplateReference)store.readObject("teamTemplateId",
      teamTemplateId, TeamTemplateReference.class, false);
  template = (TemplateInfo)store.readObject("template", template,
      TemplateInfo.class, true);
  versionInfo = (VersionInfo)store.readObject("versionInfo", versionInfo,
      VersionInfo.class, true);
}


//--------------------------- Version Methods ---------------------------


boolean readVersion1538640570813728225L(ObjectInput input, long serialID, boolean skipSuper)
	throws IOException, ClassNotFoundException {
  // Reads the current layout, matching the object-stream writeExternal slot for slot. When
  // skipSuper is true, the caller has already consumed the superclass data, so only this class's
  // fields are read.
  if( !skipSuper ) {
    super.readExternal(input);
  }
  administrativeLock = (AdministrativeLock)input.readObject();
  changeApplicationLock = input.readLong();
  creator = (WTPrincipalReference)input.readObject();
  domainRef = (AdminDomainRef)input.readObject();
  entrySet = (AclEntrySet)input.readObject();
  eventSet = (WTStringSet)input.readObject();
  indexerSet = (IndexerSet)input.readObject();
  inheritedDomain = input.readBoolean();
  investigationCompleted = (Boolean)input.readObject();
  investigationRequired = (Boolean)input.readObject();
  iterationInfo = (IterationInfo)input.readObject();
  latest = input.readBoolean();
  masterReference = (ObjectReference)input.readObject();
  needDate = (Timestamp)input.readObject();
  oneOffVersionInfo = (OneOffVersionInfo)input.readObject();
  originatedBy = (ObjectReference)input.readObject();
  originatingLocation = (ObjectReference)input.readObject();
  ownership = (Ownership)input.readObject();
  resolutionDate = (Timestamp)input.readObject();
  securityLabels = (SecurityLabels)input.readObject();
  state = (LifeCycleState)input.readObject();
  teamId = (TeamReference)input.readObject();
  teamTemplateId = (TeamTemplateReference)input.readObject();
  template = (TemplateInfo)input.readObject();
  versionInfo = (VersionInfo)input.readObject();
  // Applies the same instanceof rule as the writer: from PDS input, controlBranch and
  // federatableInfo are not read and keep whatever values they already had.
  if( !(input instanceof PDSObjectInput) ) {
    controlBranch = (ControlBranch)input.readObject();
    federatableInfo = (FederatableInfo)input.readObject();
  }
  // True signals that the latest layout was read, the same meaning readVersion gives to gotLatest.
  return true;
}


// Dispatches to the reader matching the stream's externalization version.
protected boolean readVersion(VersionableChangeItem newObj, ObjectInput input,
	long serialID, boolean thisIsPrimary, boolean skipSuper)
	throws IOException, ClassNotFoundException {
  // The current version is read here directly; each other known value hands off to a reader method
  // reached by casting this to VersionableChangeItem, one per stream layout.
  if( serialID == 1538640570813728225L ) {
    return readVersion1538640570813728225L(input, serialID, skipSuper);
  }
  if( serialID == -5200584498479454779L ) {
    return ((VersionableChangeItem)this).readVersion_5200584498479454779L(
		input, serialID, skipSuper);
  }
  if( serialID == -6579216553448662416L ) {
    return ((VersionableChangeItem)this).readVersion_6579216553448662416L(
		input, serialID, skipSuper);
  }
  if( serialID == 8533197056388344323L ) {
    return ((VersionableChangeItem)this).readVersion8533197056388344323L(
		input, serialID, skipSuper);
  }
  if( serialID == 5569114735776595409L ) {
    return ((VersionableChangeItem)this).readVersion5569114735776595409L(
		input, serialID, skipSuper);
  }
  if( serialID == 7169522110854301063L ) {
    return ((VersionableChangeItem)this).readVersion7169522110854301063L(
		input, serialID, skipSuper);
  }
  // Unknown values fall to readOldVersion, which in this class throws InvalidClassException. If an
  // override returns instead and the input is PDS data, EvolvableHelper is asked to rewrite the
  // blob; this request is made only on this fallback path, not for the versions matched above.
  boolean gotLatest = readOldVersion(input, serialID, thisIsPrimary, skipSuper);
  if( input instanceof PDSObjectInput) {
    EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
  }
  return gotLatest;
}


/**
 * Exposes WTObject's readVersion to subclasses so they can dispatch superclass versions without
 * going through this class's override.
 */
protected boolean super_readVersion_VersionableChangeItem(_VersionableChangeItem newObj,
	ObjectInput input, long serialID, boolean thisIsPrimary, boolean skipSuper)
	throws IOException, ClassNotFoundException {
  return super.readVersion(newObj, input, serialID, thisIsPrimary, skipSuper);
}


/**
 * Last resort of readVersion: reports both the stream's version and EXTERNALIZATION_VERSION_UID in
 * an InvalidClassException. It is package-private, so a subclass in this package may override it
 * to accept further layouts.
 */
boolean readOldVersion(ObjectInput input, long serialID, boolean thisIsPrimary,
	boolean skipSuper)
	throws IOException, ClassNotFoundException {
  throw new java.io.InvalidClassException(CLASSNAME,
      "Local class not compatible: " + "stream classdesc " + "externalizationVersionUID="
      + serialID + " local class externalizationVersionUID="
      + EXTERNALIZATION_VERSION_UID);
}


}

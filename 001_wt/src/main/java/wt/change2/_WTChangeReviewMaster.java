/*
 * Base class for a change review master on ChangeReviewMaster, holding an organization principal
 * reference and a container reference. Both setters validate first: they refuse any change when
 * IdentityHelper says the identity is not changeable, and they reject null. The container
 * reference must also name a class assignable to WTContainer. The derived getters for organization
 * identifier, coding system, organization name and container name return null when a link in their
 * chain is missing. Streams carry a version long, the superclass state, then the container and
 * organization references; the datastore stores the same two fields under named columns.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.IdentityHelper;
import wt.fc.UniquelyIdentified;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainedIdentified;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.org.OrganizationOwned;
import wt.org.OrganizationOwnedMaster;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.vc.Mastered;

public abstract class _WTChangeReviewMaster extends ChangeReviewMaster implements UniquelyIdentified, OrganizationOwnedMaster, WTContained, WTContainedIdentified, Mastered, Federatable, Externalizable
{
static final long serialVersionUID = 1;
static final String RESOURCE = "wt.change2.change2Resource";
static final String CLASSNAME = WTChangeReviewMaster.class.getName();
/**
 * Required field: validation rejects null, and rejects any value once the identity is not
 * changeable.
 */
WTPrincipalReference organizationReference;

public WTPrincipalReference
getOrganizationReference()
{
	return organizationReference;
}
public void
setOrganizationReference( WTPrincipalReference organizationReference )
throws wt.util.WTPropertyVetoException
{
	organizationReferenceValidate(organizationReference);
	this.organizationReference = organizationReference;
}
void
organizationReferenceValidate( WTPrincipalReference organizationReference )
throws wt.util.WTPropertyVetoException
{
	// The changeability check runs before the null check. A non-changeable object therefore
	// reports resource key "36" even when the new value is null.
	if ( !IdentityHelper.isChangeable( this ) )
		throw new wt.util.WTPropertyVetoException( "wt.fc.fcResource", "36", new Object[] { new PropertyDisplayName( _WTChangeReviewMaster.CLASSNAME,"organizationReference" ) },new java.beans.PropertyChangeEvent( this, "organizationReference", this.organizationReference,organizationReference ) );
	if ( ( organizationReference == null ) )
		throw new wt.util.WTPropertyVetoException( "wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName( _WTChangeReviewMaster.CLASSNAME,"organizationReference" ) },new java.beans.PropertyChangeEvent( this, "organizationReference", this.organizationReference,organizationReference ) );
}
public String
getOrganizationUniqueIdentifier()
{
	try
	{
		OrganizationOwned organizationOwned = (OrganizationOwned)this;
		// A null organization or identifier anywhere in the chain produces NullPointerException,
		// which is caught and turned into a null result.
		return organizationOwned.getOrganization().getOrganizationIdentifier().getUniqueIdentifier();
	}
	catch ( NullPointerException npex )
	{
	}
	return null;
}
public String
getOrganizationCodingSystem()
{
	try
	{
		OrganizationOwned organizationOwned = (OrganizationOwned)this;
		return organizationOwned.getOrganization().getOrganizationIdentifier().getCodingSystem();
	}
	catch ( NullPointerException npex )
	{
	}
	return null;
}
public String
getOrganizationName()
{
	try
	{
		// The name comes from organizationReference itself, not from getOrganization as in the two
		// getters above.
		return getOrganizationReference().getName();
	}
	catch ( NullPointerException npex )
	{
	}
	return null;
}

public String
getContainerName()
{
	try
	{
		return getContainerReference().getName();
	}
	catch ( NullPointerException npex )
	{
	}
	return null;
}
WTContainerRef containerReference;

public WTContainer
getContainer()
{
	// The container is resolved through the reference's getObject. A null reference gives null
	// without any lookup.
	return containerReference != null ? (WTContainer)containerReference.getObject() : null;
}
public WTContainerRef
getContainerReference()
{
	return containerReference;
}
public void
setContainer( WTContainer container )
throws wt.util.WTPropertyVetoException, wt.util.WTException
{
	// A null container becomes a null reference, which containerReferenceValidate rejects.
	// setContainer(null) therefore always throws WTPropertyVetoException.
	setContainerReference(container == null ? (wt.inf.container.WTContainerRef)null : (wt.inf.container.WTContainerRef)wt.inf.container.WTContainerRef.newWTContainerRef(container));
}
public void
setContainerReference( WTContainerRef containerReference )
throws wt.util.WTPropertyVetoException
{
	containerReferenceValidate(containerReference);
	this.containerReference = containerReference;
}
void
containerReferenceValidate( WTContainerRef containerReference )
throws wt.util.WTPropertyVetoException
{
	if ( ! IdentityHelper.isChangeable( this ) )
		throw new wt.util.WTPropertyVetoException( "wt.fc.fcResource", "36", new Object[] { new PropertyDisplayName( _WTChangeReviewMaster.CLASSNAME,"containerReference" ) },new java.beans.PropertyChangeEvent( this, "containerReference", this.containerReference,containerReference ) );
	// A reference whose referenced class is unknown counts as missing (key "22"). A known class
	// that is not a WTContainer subtype fails with key "35".
	if ( containerReference == null || containerReference.getReferencedClass() == null )
		throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", new Object[] { new PropertyDisplayName( _WTChangeReviewMaster.CLASSNAME,"containerReference" ) },new java.beans.PropertyChangeEvent( this, "containerReference", this.containerReference,containerReference ) );
	else
		if ( containerReference != null && containerReference.getReferencedClass() != null && ! wt.inf.container.WTContainer.class.isAssignableFrom( containerReference.getReferencedClass() ) )
			throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", new Object[] { new PropertyDisplayName( _WTChangeReviewMaster.CLASSNAME,"containerReference" ),"WTContainerRef" },new java.beans.PropertyChangeEvent( this, "containerReference", this.containerReference,containerReference ) );
}
public String
getConceptualClassname()
{
return _WTChangeReviewMaster.CLASSNAME;
}
public ClassInfo getClassInfo() throws WTIntrospectionException
{
return WTIntrospector.getClassInfo(getConceptualClassname());
}
public String getType()
{
try
{
ClassInfo ci = getClassInfo();
return ci.getDisplayName();
}
catch (WTIntrospectionException ex)
{
}
return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
}
public static final long EXTERNALIZATION_VERSION_UID = -8129185104102367940L;
public void
writeExternal( ObjectOutput output )
throws IOException
{
output.writeLong(EXTERNALIZATION_VERSION_UID);
super_writeExternal_WTChangeReviewMaster( output );
// The container reference is written before the organization reference.
// readVersion_8129185104102367940L reads them in that same order.
output.writeObject( this.containerReference );
output.writeObject( this.organizationReference );
}
protected void
super_writeExternal_WTChangeReviewMaster( ObjectOutput output )
throws IOException
{
super.writeExternal( output );
}
public void
readExternal( ObjectInput input )
throws IOException, ClassNotFoundException
{
long readSerialVersionUID;
readSerialVersionUID = input.readLong();
readVersion((WTChangeReviewMaster) this,input,readSerialVersionUID, false, false );
}
protected void
super_readExternal_WTChangeReviewMaster( ObjectInput input )
throws IOException, ClassNotFoundException
{
super.readExternal( input );
}
public void
writeExternal( PersistentStoreIfc store )
throws java.sql.SQLException, DatastoreException
{
super.writeExternal(store);
// Both references are stored as objects under their own names, with the declared reference class
// supplied for each.
store.writeObject("containerReference",this.containerReference,WTContainerRef.class,true);
store.writeObject("organizationReference",this.organizationReference,WTPrincipalReference.class,true);
}
public void
readExternal( PersistentRetrieveIfc retrieve )
throws java.sql.SQLException, DatastoreException
{
super.readExternal(retrieve);
this.containerReference = (WTContainerRef)retrieve.readObject("containerReference",this.containerReference,WTContainerRef.class,true);
this.organizationReference = (WTPrincipalReference)retrieve.readObject("organizationReference",this.organizationReference,WTPrincipalReference.class,true);
}
boolean
readVersion_8129185104102367940L(ObjectInput input,long readSerialVersionUID, boolean skipSuper )
throws IOException, ClassNotFoundException
{
	if ( ! skipSuper )
		super_readExternal_WTChangeReviewMaster(input);
	// The reads must follow writeExternal's order: the container reference first, then the
	// organization reference.
	this.containerReference = (WTContainerRef)input.readObject();
	this.organizationReference = (WTPrincipalReference)input.readObject();
	return true;
}
protected boolean
readVersion(WTChangeReviewMaster concreteInvoker,ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
	boolean doneReadingMe;
	if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
	{
		// The method name carries an underscore in place of the minus sign of the negative version
		// UID.
		doneReadingMe = readVersion_8129185104102367940L(input,readSerialVersionUID,skipSuperOwn);
	}
	else
	{
		doneReadingMe = readOldVersion(input,readSerialVersionUID,skipSuper,skipSuperOwn);
		if ( input instanceof PDSObjectInput )
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	}
	return doneReadingMe;
}
protected boolean
super_readVersion_WTChangeReviewMaster(_WTChangeReviewMaster concreteInvoker,ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
return super.readVersion((ChangeReviewMaster)concreteInvoker,input,readSerialVersionUID, skipSuper, skipSuperOwn );
}
boolean
readOldVersion(ObjectInput input,long readSerialVersionUID, boolean skipSuper, boolean skipSuperOwn )
throws IOException, ClassNotFoundException
{
// Any version other than EXTERNALIZATION_VERSION_UID is rejected, and the message reports both the
// stream's number and the local one.
throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
}
}

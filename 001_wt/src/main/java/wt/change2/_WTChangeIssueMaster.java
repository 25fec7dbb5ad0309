package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.IdentityHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.org.WTPrincipalReference;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**@See wt.change2.WTChangeIssueMaster
 *
	**/
	public abstract class _WTChangeIssueMaster extends wt.change2.ChangeConcernMaster
	implements wt.fc.UniquelyIdentified, wt.org.OrganizationOwnedMaster, wt.inf.container.WTContained, wt.inf.container.WTContainedIdentified, wt.vc.Mastered, wt.ufid.Federatable, java.io.Externalizable
	{
	
	/**
	 * Held fixed; stream compatibility is decided by EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1L;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Attributes
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Returned to provide the organizationReference  field */
wt.org.WTPrincipalReference	organizationReference;
/**
 * Reference to the container holding this master */
WTContainerRef containerReference;
/**
 * Get for accessing the object's organizationReference property
 * @return the organizationReference value
 */
public wt.org.WTPrincipalReference getOrganizationReference() 
{
	return  organizationReference;

}
/**
 * Sets a value to the organizationReference property
 * @param organizationReference-a WTPrincipalReference that shall be put to 
 * the property
 * @exception wt.util.WTPropertyVetoException if the identity is not changeable
 * or the new value is null.
 */
public void setOrganizationReference(wt.org.WTPrincipalReference  organizationReference) throws wt.util.WTPropertyVetoException
{
	organizationReferenceValidate(organizationReference);
	this.organizationReference  =  organizationReference ;
}
/**
 * Rejects changes when the identity is not changeable, and null values.
**/
void organizationReferenceValidate(wt.org.WTPrincipalReference  organizationReference) throws wt.util.WTPropertyVetoException
{
	// Changeability is tested before null, so a null offered for an unchangeable identity reports
	// "36", not "22".
	if (!IdentityHelper.isChangeable(this)){
		throw	new wt.util.WTPropertyVetoException("wt.fc.fcResource", "36",
			new Object[] {new PropertyDisplayName(CLASSNAME,"organizationReference")},
			new PropertyChangeEvent(this, "organizationReference", this.organizationReference, organizationReference) );
	}
     
	if ( organizationReference == null ) { 
		throw new WTPropertyVetoException("wt.fc.fcResource", "22", 
			new Object[]{ new PropertyDisplayName(CLASSNAME, "organizationReference") }, new PropertyChangeEvent(this, "organizationReference", this.organizationReference, organizationReference) ); 
	}
}

	/**
	 * @see wt.org.OrganizationOwnedMaster#getOrganizationUniqueIdentifier
	 *@return the owning organization's unique identifier, or null if it cannot be reached
	 **/
	 public java.lang.String getOrganizationUniqueIdentifier(){
		java.lang.String retValue = null;
		try{
		   // A null anywhere along the organization chain gives null. The object must still be an
		   // OrganizationOwned, because a failed cast is not caught.
		   retValue = ((wt.org.OrganizationOwned)this).getOrganization().getOrganizationIdentifier().getUniqueIdentifier();  
		}
		catch( java.lang.NullPointerException npe){
			retValue = null;  
		}
		return retValue;
				
	}
	public java.lang.String getOrganizationCodingSystem(){
		java.lang.String retValue = null;
		try{
		   retValue = ((wt.org.OrganizationOwned)this).getOrganization().getOrganizationIdentifier().getCodingSystem();  
		}
		catch( java.lang.NullPointerException npe){
			retValue = null;  
		}
		return retValue;
				
	}
	public java.lang.String getOrganizationName(){
		java.lang.String retValue = null;
		try{
		   // The name is read from the stored reference, unlike the two identifier methods, which
		   // go through getOrganization().
		   retValue = getOrganizationReference().getName();  
		}
		catch( java.lang.NullPointerException npe){
			retValue = null;  
		}
		return retValue;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Container
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Gets the name of the referenced container.
 *
 * @return java.lang.String, or null if there is no container reference
 *
 **/
public java.lang.String getContainerName() {
	java.lang.String retValue;
	try {
		// A missing container reference gives null instead of an exception.
		retValue = getContainerReference().getName();
	} catch (java.lang.NullPointerException npe) {
		retValue = null;
	}
	return retValue;
}

/**
 * Returns the container in which this object is located
 * @return  WTContainer, the requested value
 */
public WTContainer getContainer() {
  // Returns null when no reference is set; otherwise the reference is resolved on every call.
  return( containerReference!=null ? (WTContainer)containerReference.getObject() : null );
}

/**
 * Returns the container reference.
 * @return  WTContainerRef, the requested value
 */
public WTContainerRef getContainerReference() {
  return  containerReference;
}

/**
 * Sets a value to the container reference.
 *
 * @exception WTPropertyVetoException if the new reference is rejected
 */
public void setContainer( WTContainer container) throws WTPropertyVetoException, WTException {
    // Passing null hands null to setContainerReference, which rejects it, so neither setter can
    // clear the container. Building the reference may also throw WTException.
    setContainerReference( container==null ? null : WTContainerRef.newWTContainerRef( container) );

}

/**
 * Sets a value to the container reference attribute.
 * @param containerReference
 * @exception WTPropertyVetoException if the new reference is rejected
 */
public void setContainerReference( WTContainerRef containerReference) throws WTPropertyVetoException{

    containerReferenceValidate(containerReference);
    this.containerReference =  containerReference;
}

void containerReferenceValidate(WTContainerRef container) throws WTPropertyVetoException {

  // The checks run in this order: the identity is changeable, the reference exists and names a
  // referenced class, and that class is a WTContainer. Each failure carries the old and the
  // proposed reference in its event.
  if (!IdentityHelper.isChangeable(this)) {
    throw new WTPropertyVetoException(
        "wt.fc.fcResource",
        "36",
        new Object[] {
            new PropertyDisplayName(CLASSNAME, "containerReference")},
        new PropertyChangeEvent(this, "containerReference",
        this.containerReference, container));
  }
  else if ((container == null) || (container.getReferencedClass() == null)) {
    // This check uses the introspection resource, while the changeability check uses the fc
    // resource.
    throw new WTPropertyVetoException(
        "wt.introspection.introspectionResource",
        "22",
        new Object[] {
            new PropertyDisplayName(CLASSNAME, "containerReference")},
        new PropertyChangeEvent(this, "containerReference",
        this.containerReference, container));
  }
  else if ( (container != null) && (container.getReferencedClass() != null) &&
            !WTContainer.class.isAssignableFrom( container.getReferencedClass() ) ) {
    throw new WTPropertyVetoException(
        "wt.introspection.introspectionResource",
        "35",
        new Object[] {
            new PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef"},
        new PropertyChangeEvent(this, "containerReference",
        this.containerReference, container));
  }
}


	final static String       RESOURCE              = "wt.change2.change2Resource";
	/**
	 * This is the WTChangeIssueMaster name, not this base class, for introspection and veto
	 * messages.
	 */
	final static String       CLASSNAME             = WTChangeIssueMaster.class.getName();
	public String getConceptualClassname(){
		return  CLASSNAME;
	}

		/** accessor method for this object's class information
		 * used for metadata and introspection of the class
		 */
		public wt.introspection.ClassInfo getClassInfo()  throws wt.introspection.WTIntrospectionException{
			return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
		}

		/**
		 * method that returns a string that describes the type of object
		 * @return a string that describes the type
		 */
	public java.lang.String getType() {
		try{
			return getClassInfo().getDisplayName();
		}catch(wt.introspection.WTIntrospectionException wie){
			return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
		}
	}


   public static final long   EXTERNALIZATION_VERSION_UID = 5999958889036983758l;

   /** Methods for externalization ----------------------------------------- */

             /**
              * Write this object to stream
              * @serialData version, superclass, containerReference organizationReference
              */
             public void writeExternal (ObjectOutput output) throws IOException 
	     {

                     // readVersion accepts only this value. Any other version ends in
                     // InvalidClassException, with both numbers in the message.
                     final long version = EXTERNALIZATION_VERSION_UID;
                     output.writeLong(version);

			super.writeExternal(output);
             
				 	// The order here is the stream format. readVersion5999958889036983758L reads
				 	// containerReference and then organizationReference after the superclass data.
				 	output.writeObject(containerReference);
				 
				 	output.writeObject(organizationReference);
				}

			protected void super_writeExternal_WTChangeIssueMaster(ObjectOutput output) throws IOException
			{
				super.writeExternal(output);
			}

			/**
              * Read this object from stream
              * @serialData version, superclass, containerReference organizationReference
              */
	    	  public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException 
	    	  {
			              long version = input.readLong();
	                   	  this.readVersion((WTChangeIssueMaster)this, input, version, false, false);
		     }

			protected void super_readExternal_WTChangeIssueMaster(ObjectInput input) throws IOException, ClassNotFoundException
			{
				super.readExternal(input);
			}


/**
 * Stores the attributes to database.
 */
public void writeExternal(PersistentStoreIfc pm) throws SQLException, DatastoreException {
	super.writeExternal(pm);
	
	pm.writeObject("containerReference",containerReference,WTContainerRef.class,true);
	
	pm.writeObject("organizationReference",organizationReference,WTPrincipalReference.class,true);

}

/**
 * Refreshes the attributes from database.
 */
public void readExternal(PersistentRetrieveIfc pm) throws SQLException, DatastoreException {
	super.readExternal(pm);
	
	// Database reads assign fields directly and skip validation, so references the setters would
	// reject can still be loaded.
	containerReference = (WTContainerRef)pm.readObject("containerReference", containerReference, WTContainerRef.class, true);
	
	organizationReference = (WTPrincipalReference)pm.readObject("organizationReference", organizationReference, WTPrincipalReference.class, true);

}
  
boolean readVersion5999958889036983758L(ObjectInput input, long version, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
                // With localOnly set, no superclass data is read, and only the two references are
                // consumed.
                if (!localOnly) {
	                super.readExternal(input);
                }

					containerReference = (wt.inf.container.WTContainerRef) input.readObject();
				 
					organizationReference = (wt.org.WTPrincipalReference) input.readObject();
	                return true;
            }

	 
	   protected boolean readVersion(WTChangeIssueMaster self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	        boolean rewriteOfEvolvedBlobbedObjectRequested = true;

		           if ((version == 5999958889036983758l)  ) {
		                return readVersion5999958889036983758L(input, version, localOnly);
		            }

		          final boolean result = readOldVersion(input, version, passThrough, localOnly);

		  // readOldVersion here always throws, so this is reached only when an override returns
		  // instead.
		  if ( rewriteOfEvolvedBlobbedObjectRequested && (input instanceof wt.pds.PDSObjectInput) ) {
		    EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}


			return result;
		
	    }

	        protected boolean super_readVersion_WTChangeIssueMaster(_WTChangeIssueMaster self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	            return super.readVersion(self, input, version, passThrough, localOnly);
	    }

	              boolean readOldVersion(ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	                throw new InvalidClassException( CLASSNAME, 
	                  "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
	                  " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	      }

}

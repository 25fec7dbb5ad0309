package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;

/**
 * Generated base class of WTChangeIssue holding its attributes and their
 * externalization. Number and name are delegated to the issue's master.
 */
public abstract class _WTChangeIssue extends wt.change2.ChangeConcern
implements wt.change2.FlexibleChangeIssue, wt.inf.container.WTContained, wt.access.IdentityAccessControlled, wt.change2.WTChangeIssueTypeInterface, java.io.Externalizable
{
	
	/**
	 * Held fixed; stream compatibility is decided by EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1L;
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Attributes
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Field representing a Confirmation Category.
 * Type is EnumeratedType.
 */
public static final String   CONFIRMATION_CATEGORY               = "theConfirmationCategory";
wt.change2.ConfirmationCategory   theConfirmationCategory;


/**
 * Gets the attribute value for Confirmation Category
 * @return  the requested value.
 */
public wt.change2.ConfirmationCategory getConfirmationCategory() {
	return theConfirmationCategory;
}

/**
 * Sets a value for the Confirmation Category attribute.
 * @param the new attribute value.
 * @exception WTPropertyVetoException if the new value is rejected.
 */
public void setConfirmationCategory (wt.change2.ConfirmationCategory theConfirmationCategory) throws WTPropertyVetoException {
	// Validation runs before assignment, so a rejected value leaves the field unchanged.
	theConfirmationCategoryValidate (theConfirmationCategory);
	this.theConfirmationCategory = theConfirmationCategory;
}

/**
* Validates a new value for setConfirmationCategory(); accepts every value.
**/

void theConfirmationCategoryValidate (wt.change2.ConfirmationCategory anObject) throws WTPropertyVetoException {
  return;
}



///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Attributes
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Field representing a Resolution Confirmation.
 * Type is Object.
 */
public static final String   CONFIRMATION_AUDIT               = "theConfirmationAudit";
wt.change2.ConfirmationAudit   theConfirmationAudit;


/**
 * Gets the attribute value for Resolution Confirmation
 * @return  the requested value.
 */
public wt.change2.ConfirmationAudit getConfirmationAudit() {
	return theConfirmationAudit;
}

/**
 * Sets a value for the Resolution Confirmation attribute.
 * @param the new attribute value.
 * @exception WTPropertyVetoException if the new value is rejected.
 */
public void setConfirmationAudit (wt.change2.ConfirmationAudit theConfirmationAudit) throws WTPropertyVetoException {
	theConfirmationAuditValidate (theConfirmationAudit);
	this.theConfirmationAudit = theConfirmationAudit;
}

/**
* Validates a new value for setConfirmationAudit(); accepts every value.
**/

void theConfirmationAuditValidate (wt.change2.ConfirmationAudit anObject) throws WTPropertyVetoException {
  return;
}



///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Attributes kept on the master
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Gets the Issue Number held by the master.
 *
 * @return java.lang.String, or null if there is no master
 *
 **/
public java.lang.String getNumber() {
	java.lang.String retValue;
	try {
		// A missing master, or any NullPointerException raised while reading the number, gives
		// null instead of an exception.
		retValue = ((wt.change2.WTChangeIssueMaster) this.getMaster()).getNumber();
	} catch (java.lang.NullPointerException npe) {
		retValue = null;
	}
	return retValue;
}

/**
 * Sets the Issue Number on the master.
 *
 * @exception wt.util.WTPropertyVetoException if the new value is rejected
 **/
public void setNumber( java.lang.String newValue) throws wt.util.WTPropertyVetoException {
		((wt.change2.WTChangeIssueMaster) this.getMaster()).setNumber( newValue);
}


/**
 * Gets the Issue Name held by the master.
 *
 * @return java.lang.String, or null if there is no master
 *
 **/
public java.lang.String getName() {
	java.lang.String retValue;
	try {
		// A missing master gives null, as in getNumber.
		retValue = ((wt.change2.WTChangeIssueMaster) this.getMaster()).getName();
	} catch (java.lang.NullPointerException npe) {
		retValue = null;
	}
	return retValue;
}

/**
 * Sets the Issue Name on the master.
 *
 * @exception wt.util.WTPropertyVetoException if the new value is rejected
 **/
public void setName( java.lang.String newValue) throws wt.util.WTPropertyVetoException {
		((wt.change2.WTChangeIssueMaster) this.getMaster()).setName( newValue);
}


///////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Attributes
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Field representing a Flexible Concern.
 * Type is BooleanObject.
 */
static final String          FLEXIBLE                            = "flexible";
/**
 * Stays null until setFlexible is called.
 */
java.lang.Boolean  flexible                               = null;


/**
 * Gets the attribute value for Flexible Concern
 * @return  the requested value.
 */
public java.lang.Boolean getFlexible() {
	return flexible;
}

/**
 * Sets a value for the Flexible Concern attribute.
 * @param the new attribute value.
 * @exception WTPropertyVetoException if the object is already persistent
 * or the new value is null.
 */
public void setFlexible( java.lang.Boolean newValue) throws WTPropertyVetoException {
	flexibleValidate(newValue);
	this.flexible = newValue;
}

/**
* Rejects changes once the object is persistent, and null values.
**/

void flexibleValidate (java.lang.Boolean newValue) throws WTPropertyVetoException{
	// Kept for the PropertyChangeEvent carried by the veto.
	Boolean oldValue = flexible;
	// The persistence check runs first, so a null offered for a stored object is reported with
	// message "36", not "22". flexible can be set only before the first store, and once set it can
	// never be cleared to null.
	if(PersistenceHelper.isPersistent(this)){
		throw new WTPropertyVetoException ("wt.fc.fcResource",
		"36",
		new Object[] {new PropertyDisplayName(CLASSNAME,FLEXIBLE)},
		new PropertyChangeEvent(this, FLEXIBLE, oldValue, newValue));
	}
	if (newValue == null) {
		throw new WTPropertyVetoException("wt.fc.fcResource",
		"22",
		new Object[] {new PropertyDisplayName(CLASSNAME,FLEXIBLE)},
		new PropertyChangeEvent(this, FLEXIBLE, oldValue, newValue));
	}
}

/**
 * Each new issue gets its own WTChangeIssueTypeInfo instance. setTypeInfoWTChangeIssue accepts
 * null without any check.
 */
WTChangeIssueTypeInfo typeInfoWTChangeIssue             = new WTChangeIssueTypeInfo();

@Override
public WTChangeIssueTypeInfo getTypeInfoWTChangeIssue() {
	return typeInfoWTChangeIssue;
}

@Override
public void setTypeInfoWTChangeIssue(WTChangeIssueTypeInfo typeInfo) {
	this.typeInfoWTChangeIssue = typeInfo;
}

	final static String       RESOURCE              = "wt.change2.change2Resource";
	/**
	 * This is the WTChangeIssue name, not this base class. Introspection, getType and the veto
	 * messages use it whatever the runtime subclass is.
	 */
	final static String       CLASSNAME             = WTChangeIssue.class.getName();
	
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
		// If the class metadata cannot be found, the type falls back to a name taken from
		// CLASSNAME, so introspection failures never reach the caller.
		return getClassInfo().getDisplayName();
	}catch(wt.introspection.WTIntrospectionException wie){
		return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
	}
}


   public static final long   EXTERNALIZATION_VERSION_UID = 9035917640833150441l;

   /** Methods for externalization ----------------------------------------- */

             /**
              * Write this object to stream
              * @serialData version, superclass, flexible, theConfirmationAudit, theConfirmationCategory, typeInfoWTChangeIssue
              */
             public void writeExternal (ObjectOutput output) throws IOException 
	     {

                     // Every stream starts with this number, and readVersion picks the reader by
                     // it. Changing the fields written below needs a new value, and the reader for
                     // the old value has to be kept.
                     final long version = EXTERNALIZATION_VERSION_UID;
                     output.writeLong(version);

			super.writeExternal(output);
             
				 	// The order here is the stream format. After the superclass data,
				 	// readVersion9035917640833150441L reads flexible, theConfirmationAudit, the
				 	// category string and typeInfoWTChangeIssue in exactly this order, so the two
				 	// methods must change together.
				 	output.writeObject(flexible);
				 
				 	output.writeObject(theConfirmationAudit);
				 
				 	// The category goes to the stream as its string value, not as the enum object.
				 	// readVersion9035917640833150441L must read a String at this same position and
				 	// map it back to a ConfirmationCategory.
				 	output.writeObject((theConfirmationCategory == null)?null:theConfirmationCategory.getStringValue());
				 	output.writeObject(typeInfoWTChangeIssue) ;
				}

			/**
			 * Lets a subclass write ChangeConcern's stream data without this class's fields.
			 */
			protected void super_writeExternal_WTChangeIssue(ObjectOutput output) throws IOException
			{
				super.writeExternal(output);
			}

			/**
              * Read this object from stream
              * @serialData version, superclass, flexible, theConfirmationAudit, theConfirmationCategory, typeInfoWTChangeIssue
              */
	    	  public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException 
	    	  {
			              long version = input.readLong();
	                   	  // The object must be a WTChangeIssue; the cast fails for any other
	                   	  // subclass of this base.
	                   	  this.readVersion((WTChangeIssue)this, input, version, false, false);
		     }

			/**
			 * Lets a subclass read ChangeConcern's stream data without this class's fields.
			 */
			protected void super_readExternal_WTChangeIssue(ObjectInput input) throws IOException, ClassNotFoundException
			{
				super.readExternal(input);
			}


/**
 * Stores the attributes to database.
 */
public void writeExternal(PersistentStoreIfc pm) throws SQLException, DatastoreException {
	super.writeExternal(pm);
	
	pm.setBooleanObject(FLEXIBLE, flexible);
	
	pm.writeObject(CONFIRMATION_AUDIT,theConfirmationAudit,ConfirmationAudit.class,false);
	
	// Stored through toString(), while the stream uses getStringValue(). readExternal maps the
	// column back with the lookups below.
	pm.setString(CONFIRMATION_CATEGORY, (theConfirmationCategory == null)?null:theConfirmationCategory.toString());
	pm.writeObject("typeInfoWTChangeIssue",typeInfoWTChangeIssue, WTChangeIssueTypeInfo.class,true) ;

}

/**
 * Refreshes the attributes from database.
 */
public void readExternal(PersistentRetrieveIfc pm) throws SQLException, DatastoreException {
	super.readExternal(pm);
	
	// Database and stream reads assign fields directly and skip the validate methods, so flexible
	// can come back null.
	flexible = pm.getBooleanObject(FLEXIBLE);
	
	theConfirmationAudit = (ConfirmationAudit)pm.readObject(CONFIRMATION_AUDIT, theConfirmationAudit, ConfirmationAudit.class, false);
	
	// A null column leaves theConfirmationCategory at the value it held before the refresh; it is
	// not reset to null.
	String theConfirmationCategoryTmp = pm.getString(CONFIRMATION_CATEGORY);
	if ( theConfirmationCategoryTmp != null ) {	 
		// The constrained enum declared for this class is tried first. The stored string goes to
		// ConfirmationCategory only when that lookup yields null.
		theConfirmationCategory =
				(wt.change2.ConfirmationCategory )ClassInfo.getConstrainedEnum(getClass(), CONFIRMATION_CATEGORY, theConfirmationCategoryTmp);
		
		if ( theConfirmationCategory == null ) {
			theConfirmationCategory = wt.change2.ConfirmationCategory.toConfirmationCategory(theConfirmationCategoryTmp);
		}
	}
	
	typeInfoWTChangeIssue = (WTChangeIssueTypeInfo) pm.readObject("typeInfoWTChangeIssue",typeInfoWTChangeIssue, WTChangeIssueTypeInfo.class,true);

}
  
boolean readVersion9035917640833150441L(ObjectInput input, long version, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
                // With localOnly set, no superclass data is read from this stream, and only this
                // class's four values are consumed.
                if (!localOnly) {
	                super.readExternal(input);
                }

					flexible = (java.lang.Boolean) input.readObject();
				 
					theConfirmationAudit = (wt.change2.ConfirmationAudit) input.readObject();
				 
				final String oldConfirmationCategory = (java.lang.String) input.readObject();
				try {
				// The generic enumerated-type lookup is tried first. A string it rejects with
				// WTInvalidParameterException is resolved by ConfirmationCategory itself.
				theConfirmationCategory = (wt.change2.ConfirmationCategory)wt.fc.EnumeratedTypeUtil.toEnumeratedType(oldConfirmationCategory);
				} catch ( wt.util.WTInvalidParameterException e ) {
					theConfirmationCategory = wt.change2.ConfirmationCategory.toConfirmationCategory(oldConfirmationCategory);
				}
					typeInfoWTChangeIssue = (WTChangeIssueTypeInfo)input.readObject() ;
	                return true;
            }

	 
	   protected boolean readVersion(WTChangeIssue self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	        boolean rewriteOfEvolvedBlobbedObjectRequested = true;

		           // The current version is read here. The four older values below are handed to
		           // WTChangeIssue, and any other value goes to readOldVersion.
		           if ((version == 9035917640833150441l)  ) {
		                return readVersion9035917640833150441L(input, version, localOnly);
		            }

				  // older stream versions are read by WTChangeIssue itself
				  if ((version == 1286821023030838339l) ) {
										return ((WTChangeIssue)this).readVersion1286821023030838339L(input,version,localOnly);
							   }

				  if ((version == 1591932579490818023l) ) {
										return ((WTChangeIssue)this).readVersion1591932579490818023L(input,version,localOnly);
							   }

				  if ((version == -899059503475807949l) ) {
										return ((WTChangeIssue)this).readVersion_899059503475807949L(input,version,localOnly);
							   }

				  if ((version == 3484508342067052905l) ) {
										return ((WTChangeIssue)this).readVersion3484508342067052905L(input,version,localOnly);
							   }

		          // readOldVersion in this class always throws InvalidClassException, so the
		          // rewrite request below runs only when an override returns instead.
		          final boolean result = readOldVersion(input, version, passThrough, localOnly);

		  // Only persistence-layer input triggers the rewrite request; other ObjectInput streams
		  // never do.
		  if ( rewriteOfEvolvedBlobbedObjectRequested && (input instanceof wt.pds.PDSObjectInput) ) {
		    EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}


			return result;
		
	    }

	        protected boolean super_readVersion_WTChangeIssue(_WTChangeIssue self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	            // Gives a subclass direct access to ChangeConcern's version handling.
	            return super.readVersion(self, input, version, passThrough, localOnly);
	    }

	              boolean readOldVersion(ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	                throw new InvalidClassException( CLASSNAME, 
	                  "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
	                  " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	      }

}

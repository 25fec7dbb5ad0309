package wt.change2;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;

/** Link between a change issue master and its iterations.
**/

public abstract class _WTChangeIssueMasterIteration extends wt.fc.ForeignKeyLink
implements java.io.Externalizable
{
	
	/**
	 * Held fixed; stream compatibility is decided by EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1L;

/** 
  The string identifier for the master-role in the master-iteration association
**/
public static final String   MASTER_ROLE                        = "master";

/**
  The string identifier for the iteration-role in the master-iteration association
**/  
public static final String   ITERATION_ROLE                     = "iteration";



	final static  String RESOURCE       = "wt.change2.change2Resource";
	final static         String CLASSNAME      = WTChangeIssueMasterIteration.class.getName();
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

	/**
	 *Gets the iteration held in role B of the link.
   * @return    the iteration object.
    */
	public WTChangeIssue getIteration(){
		// Role B must hold a WTChangeIssue; anything else fails this cast.
		return (WTChangeIssue)getRoleBObject();
	}

	/**
	 *Sets the iteration held in role B of the link.
    */
	protected void setIteration(WTChangeIssue volatileRoleBObject) throws WTPropertyVetoException{
		// Not public, so only subclasses and this package can replace the iteration held in role
		// B.
		setRoleBObject(volatileRoleBObject);
	} 


   public static final long   EXTERNALIZATION_VERSION_UID = 2454203546147727912l;

   /** Methods for externalization ----------------------------------------- */

             /**
              * Write this object to stream
              * @serialData version, superclass
              */
             public void writeExternal (ObjectOutput output) throws IOException 
	     {

                     // The link has no fields of its own. Its stream holds only this version
                     // header followed by the ForeignKeyLink data.
                     final long version = EXTERNALIZATION_VERSION_UID;
                     output.writeLong(version);

			super.writeExternal(output);
             
				}

			protected void super_writeExternal_WTChangeIssueMasterIteration(ObjectOutput output) throws IOException
			{
				super.writeExternal(output);
			}

			/**
              * Read this object from stream
              * @serialData version, superclass
              */
	    	  public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException 
	    	  {
			              long version = input.readLong();
	                   	  this.readVersion((WTChangeIssueMasterIteration)this, input, version, false, false);
		     }

			protected void super_readExternal_WTChangeIssueMasterIteration(ObjectInput input) throws IOException, ClassNotFoundException
			{
				super.readExternal(input);
			}


/**
 * Stores the attributes to database.
 */
public void writeExternal(PersistentStoreIfc pm) throws SQLException, DatastoreException {
	// Only the ForeignKeyLink columns are stored; this class adds none.
	super.writeExternal(pm);

}

/**
 * Refreshes the attributes from database.
 */
public void readExternal(PersistentRetrieveIfc pm) throws SQLException, DatastoreException {
	super.readExternal(pm);

}
  
boolean readVersion2454203546147727912L(ObjectInput input, long version, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
                // With localOnly set, nothing is consumed from the stream.
                if (!localOnly) {
	                super.readExternal(input);
                }

	                return true;
            }

	 
	   protected boolean readVersion(WTChangeIssueMasterIteration self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	        boolean rewriteOfEvolvedBlobbedObjectRequested = true;

		           if ((version == 2454203546147727912l)  ) {
		                return readVersion2454203546147727912L(input, version, localOnly);
		            }

		          // Only the version written by writeExternal is accepted. Any other value throws
		          // InvalidClassException, with both numbers in the message.
		          final boolean result = readOldVersion(input, version, passThrough, localOnly);

		  if ( rewriteOfEvolvedBlobbedObjectRequested && (input instanceof wt.pds.PDSObjectInput) ) {
		    EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}


			return result;
		
	    }

	        protected boolean super_readVersion_WTChangeIssueMasterIteration(_WTChangeIssueMasterIteration self, ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	            return super.readVersion(self, input, version, passThrough, localOnly);
	    }

	              boolean readOldVersion(ObjectInput input, long version, boolean passThrough, boolean localOnly) throws IOException, java.lang.ClassNotFoundException {
	                throw new InvalidClassException( CLASSNAME, 
	                  "Local class not compatible: stream classdesc externalizationVersionUID=" + version +
	                  " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	      }

}

package wt.configurablelink;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.archive.Archiveable;
import wt.iba.value.AttributeContainer;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.Iterated;
import wt.vc.struct.IteratedDescribeLink;

/**
 * Abstract base for the describe link. Role A is the described Iterated and role B is the
 * describing one; both getters cast without a check.
 */
public abstract class _ConfigurableDescribeLink extends  IteratedDescribeLink implements Typed, AssociationConstrainable, Archiveable,ConfigurableDescribeLinkTypeInterface, Externalizable {

      static final long serialVersionUID = 1;
      static final String RESOURCE = "wt.configurablelink.configurablelinkResource";
      static final String CLASSNAME = ConfigurableDescribeLink.class.getName();


   // ----------------------------------------------------------------------
   // Relationships
   // ----------------------------------------------------------------------


  public _ConfigurableDescribeLink() {
      super();
   }



           /**
             * This method gets the value of the Iterated object behind
             * roleAObjectRef.
             *
             **/
             @Override
             public Iterated getDescribes() {
                   return (Iterated)getRoleAObject();
             }


             /**
               * This method sets the Iterated object behind
               * roleAObjectRef.
               *
               * @param Iterated object behind roleAObjectRef.
               **/
            public void setDescribes(Iterated roleAObject) throws WTPropertyVetoException {
                   setRoleAObject(roleAObject);
              }


             /**
               * This method gets the value of the Iterated object behind
               * roleBObjectRef.
               *
               **/
             @Override
             public Iterated getDescribedBy() {
                   return (Iterated)getRoleBObject();
             }


             /**
               * This method sets the Iterated object behind
               * roleBObjectRef.
               *
               * @param Iterated object behind roleBObjectRef.
               **/
            public void setDescribedBy(Iterated roleBObject) throws WTPropertyVetoException {
                  setRoleBObject(roleBObject);
              }



   // ----------------------------------------------------------------------
   // Properties
   // ----------------------------------------------------------------------


   TypeDefinitionReference	typeDefinitionReference;

           /**
             * This method gets the value of the TypeDefinitionReference
             * for this object
             *
             **/
          @Override
          public   TypeDefinitionReference getTypeDefinitionReference () {
              return typeDefinitionReference;
          }


      /**
             * This method sets the value of the TypeDefinitionReference
             * for this object
             *
             **/
          @Override
          public   void setTypeDefinitionReference ( TypeDefinitionReference   typeDefinitionReference ) throws WTPropertyVetoException
          {
              // Validation comes before assignment, so a vetoed null leaves the previous reference
              // in place.
              typeDefinitionReferenceValidate(typeDefinitionReference);
              this.typeDefinitionReference   =  typeDefinitionReference;
          }

       void typeDefinitionReferenceValidate(TypeDefinitionReference typeDefinitionReference) 
          throws WTPropertyVetoException {
      // The veto event carries both the old value and the rejected new one.
      if ( typeDefinitionReference == null) {
	throw new WTPropertyVetoException( "wt.fc.fcResource", 
			"22", 
			new Object[] { 
				new PropertyDisplayName( CLASSNAME, "typeDefinitionReference" ) }, 
			new PropertyChangeEvent( this, "typeDefinitionReference", 
			this.typeDefinitionReference, typeDefinitionReference)  );
      } }


       AttributeContainer              theAttributeContainer;
     /***
      * return the attribute container
      */
              @Override
              public   AttributeContainer getAttributeContainer() {
              return theAttributeContainer;
              }

              @Override
              public   void   setAttributeContainer ( AttributeContainer theAttributeContainer) {
              this.theAttributeContainer   =  theAttributeContainer;
              }



   /**
    * This is created eagerly, so it is non-null until a caller sets it to null; the setter accepts
    * null.
    */
   ConfigurableDescribeLinkTypeInfo typeInfoConfigurableDescribeLink = new ConfigurableDescribeLinkTypeInfo();
          @Override
          public ConfigurableDescribeLinkTypeInfo getTypeInfoConfigurableDescribeLink() {
              return typeInfoConfigurableDescribeLink;
          }
          @Override
          public void setTypeInfoConfigurableDescribeLink(ConfigurableDescribeLinkTypeInfo typeInfoConfigurableDescribeLink) {
              this.typeInfoConfigurableDescribeLink = typeInfoConfigurableDescribeLink;
          }  

   // ----------------------------------------------------------------------
   // Methods
   // ----------------------------------------------------------------------

           /**
             * This method return the Classname for interface
             *
             **/
	@Override
	public String getConceptualClassname() { return CLASSNAME; }

	   @Override
	   public ClassInfo getClassInfo() throws WTIntrospectionException
	   {
		   // Introspection always uses the conceptual class name, not the runtime subclass.
		   return WTIntrospector.getClassInfo(getConceptualClassname());
                   
	   }


       public String getType() {

              // Fall back to the unqualified class name if the display
              // name cannot be introspected.
              String ret = null;

        try {
           ret = getClassInfo().getDisplayName();
        } catch (WTIntrospectionException e) {
           // For example, "wt.configurablelink.ConfigurableDescribeLink" yields
           // "ConfigurableDescribeLink".
           ret = WTStringUtilities.tail(getConceptualClassname(), '.');
        }

        return ret;

          }

   // ----------------------------------------------------------------------
   // Methods inherited from java.io.Externalizable
   // ----------------------------------------------------------------------

          public   static   final   long    EXTERNALIZATION_VERSION_UID = 7991788724474324785L;

         /**
          * Writes the object in a form suitable for serialization.
          *
          * @param output the stream to write data into
          **/
         @Override
         public void writeExternal(ObjectOutput output) throws IOException {
             // The stream order must match readVersion7991788724474324785L: first the UID, then
             // the superclass state, then the type reference, the type info, and the attribute
             // container last. Changing the fields needs a new UID and matching readers.
             output.writeLong(EXTERNALIZATION_VERSION_UID);
             super.writeExternal(output);
             output.writeObject(this.typeDefinitionReference);
             output.writeObject(this.typeInfoConfigurableDescribeLink);
             // The attribute container is left out of PDS streams, and the reader applies the same
             // instanceof test so the two sides stay aligned.
             if  (!(output instanceof PDSObjectOutput)) {
                  output.writeObject(theAttributeContainer);
              }
     		 }

	/**
	 * Lets a subclass write only the IteratedDescribeLink state, skipping this class's fields.
	 */
	protected void super_writeExternal_ConfigurableDescribeLink(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	
	
         @Override
         public void readExternal(ObjectInput     input) throws IOException, ClassNotFoundException {
             long version = input.readLong();
             // The UID picks the reader. Passing false for both flags means the superclass state
             // is still read from the stream.
             readVersion((ConfigurableDescribeLink) this, input, version, false, false);
         }
        protected void super_readExternal_ConfigurableDescribeLink(ObjectInput input) throws IOException, ClassNotFoundException
        {
            super.readExternal(input);
        }


           /**
          * writeExternal method is meant to save the state of this object in
          * the specified <code>PersistentStoreIfc</code>. This method is called by the
          * persistence mechanism and does not have to be called by programmers.
          *
          * @param pstore object that encapsulates how to write this object to the DB
         *            specified PersistentStoreIfc in some architecturally neutral fashion.
          */
	 @Override
	 public void writeExternal(PersistentStoreIfc pstore)
			throws SQLException, DatastoreException {
		 super.writeExternal(pstore);
		// These column names must match the ones read back in readExternal(PersistentRetrieveIfc).
		// The attribute container is not stored in this form.
		pstore.writeObject("typeDefinitionReference", this.typeDefinitionReference, TypeDefinitionReference.class,true);
		 pstore.writeObject("typeInfoConfigurableDescribeLink", typeInfoConfigurableDescribeLink, ConfigurableDescribeLinkTypeInfo.class, true );
    }


	
	/**
     * <CODE>readExternal</CODE> method is meant to restore the state of this object
     * from the <CODE>PersistentRetrieveIfc</CODE>. This method is called by the
     * persistence mechanism and does not have to be called by programmers.
     *
     * @param pstore object that encapsulates how to retrieve this object from
    *            the DB
     */
     @Override
     public void readExternal(PersistentRetrieveIfc pstore)
         throws SQLException, DatastoreException {
	super.readExternal(pstore);
	typeDefinitionReference = (TypeDefinitionReference)pstore.readObject("typeDefinitionReference",  typeDefinitionReference, TypeDefinitionReference.class, true);
	 typeInfoConfigurableDescribeLink = (ConfigurableDescribeLinkTypeInfo)pstore.readObject("typeInfoConfigurableDescribeLink", typeInfoConfigurableDescribeLink, ConfigurableDescribeLinkTypeInfo.class, true);

     }

       boolean readVersion7991788724474324785L(ObjectInput input, long version, boolean passThrough)
         throws IOException, ClassNotFoundException {
	// passThrough true means the caller has already consumed the superclass state.
	if( ! passThrough ) super.readExternal(input);
             this.typeDefinitionReference = (TypeDefinitionReference) input.readObject();
             this.typeInfoConfigurableDescribeLink = (ConfigurableDescribeLinkTypeInfo) input.readObject();
             if  (!(input instanceof PDSObjectInput)) {
                 this.theAttributeContainer = (AttributeContainer) input.readObject();
             }
             return true;
     }




     protected boolean readVersion(ConfigurableDescribeLink
  PO, ObjectInput input, long version, boolean superProcessed, boolean passThrough) throws IOException, ClassNotFoundException {
          int passCnt = 1;
          // Only the current UID is readable, because readOldVersion throws for any other value.
          if (version == EXTERNALIZATION_VERSION_UID)
             return readVersion7991788724474324785L(input, version, passThrough);

          boolean success = readOldVersion(input, version, superProcessed, passThrough);

          // Blobbed objects read from an older version are requested to be rewritten
          if  (input instanceof PDSObjectInput) {
              EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
          }
          
          return success;
     }

    /**
     * Lets a subclass call the superclass readVersion directly.
     */
    protected boolean super_readVersion_ConfigurableDescribeLink(_ConfigurableDescribeLink obj, ObjectInput input,
                                                    long version,
                                                    boolean isExtended,
                                                    boolean skipSupers) throws IOException, ClassNotFoundException {
        return super.readVersion(obj, input, version, isExtended, skipSupers);
    }

    boolean readOldVersion(ObjectInput input, long version, boolean superProcessed, boolean passThrough)
         throws IOException, ClassNotFoundException {
          // The message gives both the UID found in the stream and the local UID.
          throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="+ version +" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
     }

}

package wt.associativity;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectToObjectLink;
import wt.fc.PersistenceHelper;
import wt.filter.Filterable;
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
import wt.vc.views.ViewReference;

/**
 * This is the generated superclass for <code>{@link wt.associativity.EquivalenceLink}</code>.
 * Add behavioral aspects to <code>{@link wt.associativity.EquivalenceLink}</code>.
 */

public abstract class _EquivalenceLink extends ObjectToObjectLink implements Typed, Filterable, EquivalenceLinkTypeInterface, Externalizable   {

   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.associativity.associativityResource";
   /**
    * Names the concrete EquivalenceLink subclass, so introspection describes it rather than this
    * abstract superclass.
    */
   static final String CLASSNAME = wt.associativity.EquivalenceLink.class.getName(  );

   public static final String IS_CONSUMABLE = "isConsumable";
   /**
    * Defaults to true for new links. The setter applies no rules, so null can also be set, and it
    * is stored as a Boolean object.
    */
   java.lang.Boolean isConsumable = true;

   /**
    * Gets the value for the is consumable attribute.
    *
    * 
    */
   public java.lang.Boolean getIsConsumable() {
      return isConsumable;
   }

   /**
    * Sets the value for the is consumable attribute.
    *
    * 
    */
   public void setIsConsumable(java.lang.Boolean isConsumable)
       throws wt.util.WTPropertyVetoException {
      isConsumableValidate(isConsumable);
      this.isConsumable = isConsumable;
   }
   /**
    * Will be called by the setter method to allow validation of value.
    * If any value is invalid it can throw a veto exception.
    *
    * 
    */
   void isConsumableValidate(java.lang.Boolean isConsumable)
         throws wt.util.WTPropertyVetoException {
      // No rules currently defined for this attribute.
   }

   public static final String DESCRIPTION = "description";


   /**
    * Maximum stored length of the description property. It is lazily
    * initialized the first time the description property is validated.
    */
   static int DESCRIPTION_UPPER_LIMIT = -1;

   String description;

   /**
    * Gets the value for the description attribute.
    *
    * 
    */
   public String getDescription() {
      return this.description;
   }

   /**
    * Sets the value for the description attribute.
    *
    * 
    */
   public void setDescription(String description)
       throws wt.util.WTPropertyVetoException {
      descriptionValidate(description);
      this.description = description;
   }
   /**
    * Will be called by the setter method to allow validation of value.
    * If any value is invalid it can throw a veto exception.
    *
    * 
    */
   void descriptionValidate(String description)
         throws wt.util.WTPropertyVetoException {
      // A value below 1 means the limit has not been looked up yet. Once looked up, the static
      // limit is shared by all instances.
      if ( DESCRIPTION_UPPER_LIMIT < 1 )
         try {
            // The limit comes from the UpperLimit value of the introspected description property.
            // If introspection fails, 1000 is used instead.
            DESCRIPTION_UPPER_LIMIT =
               ((java.lang.Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(DESCRIPTION).getValue("UpperLimit")).intValue();
         }
         catch( wt.introspection.WTIntrospectionException wte )
            { DESCRIPTION_UPPER_LIMIT = 1000; }
      // Null passes. Other values must fit the limit by PersistenceHelper.checkStoredLength. The
      // limit shown in the message is capped by DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR.
      // For example, with a limit of 2000, a size of 4000 and 4 bytes per char, the message
      // reports 1000.
      if ( description != null && !PersistenceHelper.checkStoredLength(description.toString(), DESCRIPTION_UPPER_LIMIT, true) )
         throw new WTPropertyVetoException(
         "wt.introspection.introspectionResource", "20",
         new Object[] {new PropertyDisplayName(CLASSNAME,DESCRIPTION),
         String.valueOf(Math.min(DESCRIPTION_UPPER_LIMIT, (PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
         new PropertyChangeEvent(this, DESCRIPTION, this.description, description));
   }


   public static final String DOWNSTREAM_CONTEXT_REF = "downstreamContextRef";
   ViewReference downstreamContextRef;

   /**
    * Gets the value for the downstream context reference attribute.
    *
    * 
    */
   public ViewReference getDownstreamContextRef() {
      return downstreamContextRef;
   }

   /**
    * Sets the value for the downstream context reference attribute.
    *
    * 
    */
   public void setDownstreamContextRef(ViewReference downstreamContextRef)
       throws wt.util.WTPropertyVetoException {
      downstreamContextRefValidate(downstreamContextRef);
      this.downstreamContextRef = downstreamContextRef;
   }
   /**
    * Will be called by the setter method to allow validation of value.
    * If any value is invalid it can throw a veto exception.
    *
    * 
    */
   void downstreamContextRefValidate(ViewReference downstreamContextRef)
         throws wt.util.WTPropertyVetoException {
      // No rules currently defined for this attribute.
   }


   public static final String UPSTREAM_CONTEXT_REF = "upstreamContextRef";
   ViewReference upstreamContextRef;

   /**
    * Gets the value for the upstream context reference attribute.
    *
    * 
    */
   public ViewReference getUpstreamContextRef() {
      return upstreamContextRef;
   }

   /**
    * Sets the value for the upstream context reference attribute.
    *
    * 
    */
   public void setUpstreamContextRef(ViewReference upstreamContextRef)
       throws wt.util.WTPropertyVetoException {
      upstreamContextRefValidate(upstreamContextRef);
      this.upstreamContextRef = upstreamContextRef;
   }
   /**
    * Will be called by the setter method to allow validation of value.
    * If any value is invalid it can throw a veto exception.
    *
    * 
    */
   void upstreamContextRefValidate(ViewReference upstreamContextRef)
         throws wt.util.WTPropertyVetoException {
      // No rules currently defined for this attribute.
   }

   public static final String EQUIVALENCE_IDENTIFIER = "equivalenceIdentifier";
   /**
    * No setter is defined here. The value is filled from the datastore, the stream, or package
    * code.
    */
   long equivalenceIdentifier;

   /**
    * Gets the value for the equivalence identifier attribute.
    *
    * 
    */
   public long getEquivalenceIdentifier() {
      return equivalenceIdentifier;
   }

   /**
    * Name of the upstream role; its object is role A of the link.
    */
   public static final String UPSTREAM_ROLE = "upstream";

   /**
    * Return value type: <code> wt.vc.Iterated </code>
    */

   public Iterated getUpstream() {
      // Throws ClassCastException if role A holds something that is not Iterated, for example one
      // set other than through setUpstream.
      return (Iterated)getRoleAObject();
   }

   /**
    * Set value type: <code> wt.vc.Iterated </code>
    */
   public void setUpstream (wt.vc.Iterated theUpstream)
       throws wt.util.WTPropertyVetoException {
      setRoleAObject(theUpstream);
   }

   /**
    * Name of the downstream role; its object is role B of the link.
    */
   public static final String DOWNSTREAM_ROLE = "downstream";

   /**
    * Return value type: <code> wt.vc.Iterated </code>
    */

   public Iterated getDownstream() {
      return (Iterated)getRoleBObject();
   }

   /**
    * Set value type: <code> wt.vc.Iterated </code>
    */
   public void setDownstream (wt.vc.Iterated theDownstream)
       throws wt.util.WTPropertyVetoException {
      setRoleBObject(theDownstream);
   }

   /**
    * Starts null. The setter vetoes null, so a reference set through it is never null.
    */
   TypeDefinitionReference typeDefinitionReference;

   public TypeDefinitionReference getTypeDefinitionReference() {
      return typeDefinitionReference;
   }

   public void setTypeDefinitionReference(TypeDefinitionReference ref)
       throws WTPropertyVetoException {
      typeDefinitionReferenceValidate(ref);
      typeDefinitionReference =  ref;
   }

   void typeDefinitionReferenceValidate(TypeDefinitionReference ref)
         throws wt.util.WTPropertyVetoException {
      // Null is rejected. The change event carries the current reference as the old value.
      if ( ref == null )
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object[] {new PropertyDisplayName(CLASSNAME,"typeDefinitionReference")},
            new PropertyChangeEvent(this, "typeDefinitionReference",
                  typeDefinitionReference, ref));
   }

   AttributeContainer theAttributeContainer;


   public AttributeContainer getAttributeContainer() {
      return theAttributeContainer;
   }


   /**
    * No validation here, so null is accepted. This value is never stored in datastore columns or
    * PDS streams.
    */
   public void setAttributeContainer(AttributeContainer theAttributeContainer) {
      this.theAttributeContainer = theAttributeContainer;
   }

   /**
    * Starts as a fresh instance, so a new link has a type info object before any setter runs.
    */
   EquivalenceLinkTypeInfo typeInfoEquivalenceLink = new EquivalenceLinkTypeInfo();


   /**
    * Get the EquivalenceLinkTypeInfo object associated with the EquivalenceLink
    */
   public EquivalenceLinkTypeInfo getTypeInfoEquivalenceLink() {
      return (EquivalenceLinkTypeInfo)typeInfoEquivalenceLink;
   }

   /**
    * Set the EquivalenceLinkTypeInfo object associated with the EquivalenceLink
    */
   public void setTypeInfoEquivalenceLink(EquivalenceLinkTypeInfo typeInfo) {
      typeInfoEquivalenceLink = typeInfo;
   }

   public String getConceptualClassname(){
      return CLASSNAME;
   }

   public ClassInfo getClassInfo() throws WTIntrospectionException {
      return WTIntrospector.getClassInfo(getConceptualClassname());
   }

   public String getType() {
      String type = null;
      try {
       type = getClassInfo().getDisplayName();
      } catch ( WTIntrospectionException wti ){
       // Introspection failure is not propagated. The name falls back to the class name tail at
       // '.', so getType does not throw.
       type = WTStringUtilities.tail(getConceptualClassname(),'.');
      }
      return type;
   }

   /************************************************************
    * serialization specific methods and fields
    ************************************************************/
   public static final long EXTERNALIZATION_VERSION_UID = 9078231165187779670L;

   /**
    * Lets subclasses run the ObjectToObjectLink serialization directly, skipping this class's
    * override and its version prefix.
    */
   protected void super_writeExternal_EquivalenceLink(ObjectOutput output)
      throws IOException {
      super.writeExternal(output);
   }

   public void writeExternal(ObjectOutput output)
         throws IOException {
      // Layout: version UID, then superclass fields, then the attributes in alphabetical name
      // order. The current-version reader must read in exactly this order. Changing the field list
      // needs a new EXTERNALIZATION_VERSION_UID, because older streams cannot be read with the new
      // order.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
      output.writeObject(description);
      output.writeObject(downstreamContextRef);
      output.writeLong(equivalenceIdentifier);
      output.writeObject(isConsumable);
      output.writeObject(typeDefinitionReference);
      output.writeObject(typeInfoEquivalenceLink);
      output.writeObject(upstreamContextRef);
      // The attribute container is written only to streams that are not PDSObjectOutput. The
      // reader skips it under the same test, so the two tests must stay in step or the stream
      // misaligns.
      if (!(output instanceof PDSObjectOutput)) {
         output.writeObject(theAttributeContainer);
      }
   }

   protected void super_readExternal_EquivalenceLink(ObjectInput input)
      throws IOException, ClassNotFoundException {
      super.readExternal(input);
   }

   public void readExternal(ObjectInput input)
         throws IOException, ClassNotFoundException {
      long version = input.readLong();
      // The version prefix is consumed before dispatch. Both flags are false, so superclass data
      // is read here too.
      readVersion((EquivalenceLink)this, input, version, false, false);
   }

   public void writeExternal(PersistentStoreIfc store)
         throws SQLException, DatastoreException {
      super.writeExternal(store);
      // Column keys are the attribute name constants. typeDefinitionReference and
      // typeInfoEquivalenceLink use literal keys, which readExternal must repeat exactly. The
      // attribute container gets no column.
      store.setString(DESCRIPTION, description);
      store.writeObject(DOWNSTREAM_CONTEXT_REF, downstreamContextRef, ViewReference.class, false );
      store.setLong(EQUIVALENCE_IDENTIFIER, equivalenceIdentifier);
      store.setBooleanObject(IS_CONSUMABLE, isConsumable);
      store.writeObject("typeDefinitionReference", typeDefinitionReference, TypeDefinitionReference.class, true);
      store.writeObject("typeInfoEquivalenceLink", typeInfoEquivalenceLink, EquivalenceLinkTypeInfo.class, true);
      store.writeObject(UPSTREAM_CONTEXT_REF, upstreamContextRef, ViewReference.class, false );
   }

   public void readExternal(PersistentRetrieveIfc retrieve)
         throws SQLException, DatastoreException {
      super.readExternal(retrieve);
      description = retrieve.getString(DESCRIPTION);
      downstreamContextRef = (ViewReference)retrieve.readObject(DOWNSTREAM_CONTEXT_REF, downstreamContextRef, ViewReference.class, false);
      equivalenceIdentifier = retrieve.getLong(EQUIVALENCE_IDENTIFIER);
      isConsumable = retrieve.getBooleanObject(IS_CONSUMABLE);
      typeDefinitionReference = (TypeDefinitionReference)retrieve.readObject("typeDefinitionReference", typeDefinitionReference, TypeDefinitionReference.class,true);
      typeInfoEquivalenceLink = (EquivalenceLinkTypeInfo)retrieve.readObject("typeInfoEquivalenceLink", typeInfoEquivalenceLink, EquivalenceLinkTypeInfo.class, true);
      upstreamContextRef = (ViewReference)retrieve.readObject(UPSTREAM_CONTEXT_REF, upstreamContextRef, ViewReference.class, false);
   }

   boolean readOldVersion(ObjectInput input, long version,
                boolean skipSuper_, boolean skipReadObject_)
         throws IOException, ClassNotFoundException {
      // Only the current version UID can be read. Any other value fails here with
      // InvalidClassException.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                                          + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }

   // this returns true if the latest version was read!
   boolean readVersion9078231165187779670L(ObjectInput input, long version,
                boolean skipSuper_)
                   throws IOException, ClassNotFoundException {
      // When skipSuper_ is true, the caller must already have consumed the superclass data.
      // Otherwise every field below is read from the wrong position.
      if (! skipSuper_) {
         super.readExternal(input);
      }
      description=
          (String) input.readObject();
      downstreamContextRef=
          (ViewReference) input.readObject();
      equivalenceIdentifier=
          (long) input.readLong();
      isConsumable=
          (java.lang.Boolean) input.readObject();
      typeDefinitionReference=
          (TypeDefinitionReference) input.readObject();
      typeInfoEquivalenceLink=
          (EquivalenceLinkTypeInfo) input.readObject();
      upstreamContextRef=
          (ViewReference) input.readObject();
      // This mirrors the PDSObjectOutput test in writeExternal. Streams from the persistent data
      // store carry no attribute container.
      if (!(input instanceof PDSObjectInput)) {
         theAttributeContainer=
            (AttributeContainer) input.readObject();
      }
      return true;
   }

   protected boolean super_readVersion_EquivalenceLink(
         _EquivalenceLink theRef,
         ObjectInput input, long version, boolean skipFlag, boolean skipSuperFlag)
         throws IOException, ClassNotFoundException {
      return super.readVersion(theRef,
         input, version, skipFlag, skipSuperFlag);
   }

   protected boolean readVersion(EquivalenceLink theRef,
                ObjectInput input, long version, boolean skipFlag, boolean skipSuperFlag)
                   throws IOException, ClassNotFoundException {
      boolean doFullFunction=true;

      // Exact match only. There is no range of compatible versions.
      if (version == EXTERNALIZATION_VERSION_UID) {
         doFullFunction=
            readVersion9078231165187779670L(input, version, skipSuperFlag);
      } else {
         doFullFunction=
            readOldVersion(input, version, skipFlag, skipSuperFlag);
         if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
         }
      };
      return doFullFunction;
   }

}

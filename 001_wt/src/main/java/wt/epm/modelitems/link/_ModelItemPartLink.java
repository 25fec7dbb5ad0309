/*
 * Abstract base for a persistent link that joins a ModelItem (role A) to a WTPartMaster (role B)
 * and also carries a stored name and a link type. Setters validate before they assign: the name is
 * checked against a length limit that is looked up once, and the link type must not be null. Two
 * serialization paths are kept in step. The object stream writes a version number, the superclass
 * state, the name and the type's string value, and readExternal reads them back through
 * readVersion. The datastore path reads and writes named "asStoredName" and "linkType" columns.
 */
package wt.epm.modelitems.link;

import wt.epm.modelitems.ModelItem;

public abstract class _ModelItemPartLink extends wt.fc.ObjectToObjectLink implements wt.fc.archive.Archiveable, java.io.Externalizable {

   static final long serialVersionUID = 1;

   // _ModelItemPartLink class is abstract
   static final String RESOURCE = "wt.epm.modelitems.link.linkResource";

   /**
    * The concrete link class name, used for the introspection lookup, display names in veto
    * messages and the conceptual class name.
    */
   static final String CLASSNAME = ModelItemPartLink.class.getName() ;

   public static final String AS_STORED_NAME =                  "asStoredName" ;
   /**
    * -1 means the limit has not been resolved yet; the first validation replaces it with the
    * introspected "UpperLimit" or 200.
    */
   static int AS_STORED_NAME_UPPER_LIMIT = -1 ;
   String asStoredName ;

   public String getAsStoredName ( )
   {
      return this.asStoredName ;
   }

   public void setAsStoredName ( String asStoredName ) throws wt.util.WTPropertyVetoException
   {
      // note the upper limit is state in characters, though limited by bytes, hence the multi-byte problem.
      asStoredNameValidate ( asStoredName ) ;
      this.asStoredName = asStoredName ;
   }

   void asStoredNameValidate ( String asStoredName ) throws wt.util.WTPropertyVetoException
   {
      // Any value below 1 triggers the lookup, so only the first validation pays for introspection
      // and later calls reuse the static value.
      if (AS_STORED_NAME_UPPER_LIMIT < 1) {
         try {
              wt.introspection.ClassInfo theClassInfo =
                 wt.introspection.WTIntrospector.getClassInfo(CLASSNAME);
              java.beans.PropertyDescriptor desc =
                 theClassInfo.getPropertyDescriptor(AS_STORED_NAME);
              AS_STORED_NAME_UPPER_LIMIT =
                 ((Integer)desc.getValue("UpperLimit")).intValue();
         } catch (wt.introspection.WTIntrospectionException wie) {
              // If introspection fails, 200 becomes the limit from then on.
              AS_STORED_NAME_UPPER_LIMIT = 200;
         }
      }
      // A null name always passes. For a rejected name, the message reports the smaller of the
      // limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR, so the reported limit may be
      // lower than the configured one.
      if (asStoredName != null &&
          !wt.fc.PersistenceHelper.checkStoredLength ( asStoredName.toString(), AS_STORED_NAME_UPPER_LIMIT, true ))
         throw new wt.util.WTPropertyVetoException ( "wt.introspection.introspectionResource", "20", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, AS_STORED_NAME),  String.valueOf(Math.min(AS_STORED_NAME_UPPER_LIMIT,wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)  ) }, new java.beans.PropertyChangeEvent ( this, AS_STORED_NAME, this.asStoredName, asStoredName ) ) ;
   }

   public static final String LINK_TYPE =        "linkType" ;
   ModelItemPartLinkType linkType ;

   public ModelItemPartLinkType getLinkType ( )
   {
      return this.linkType ;
   }

   public void setLinkType ( ModelItemPartLinkType linkType ) throws wt.util.WTPropertyVetoException
   {
      linkTypeValidate ( linkType ) ;
      this.linkType = linkType ;
   }

   void linkTypeValidate ( ModelItemPartLinkType linkType ) throws wt.util.WTPropertyVetoException
   {
      // A null type is vetoed before assignment, so the field keeps its old value; the event
      // carries both the old and the rejected value.
      if ( linkType == null )
         throw new wt.util.WTPropertyVetoException ( "wt.fc.fcResource", "22", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, LINK_TYPE ) }, new java.beans.PropertyChangeEvent ( this, LINK_TYPE, this.linkType, linkType ) ) ;
   }

   public ModelItem getItem ( )
   {
      // The cast throws ClassCastException if role A holds a persistable that is not a ModelItem;
      // getPartMaster behaves the same way for role B.
      return (ModelItem)getRoleAObject();
   }

   public void setItem ( ModelItem item ) throws wt.util.WTPropertyVetoException
   {
      setRoleAObject ( (wt.fc.Persistable) item ) ;
   }

   public static final String ITEM_ROLE = "item";

   public wt.part.WTPartMaster getPartMaster ( )
   {
      return (wt.part.WTPartMaster)getRoleBObject();
   }

   public void setPartMaster ( wt.part.WTPartMaster partMaster ) throws wt.util.WTPropertyVetoException
   {
      setRoleBObject ( (wt.fc.Persistable) partMaster ) ;
   }

   public static final String PART_MASTER_ROLE = "partMaster";

   public String getConceptualClassname ( )
   {
      return CLASSNAME ;
   }

   public wt.introspection.ClassInfo getClassInfo ( ) throws wt.introspection.WTIntrospectionException
   { 
      return wt.introspection.WTIntrospector.getClassInfo ( getConceptualClassname() ) ;
   }

   public String getType ()
   {
   try {
       return getClassInfo().getDisplayName();
   } catch (wt.introspection.WTIntrospectionException e ) {
   }
       return wt.util.WTStringUtilities.tail ( getConceptualClassname(), '.');
   }
  

   public void writeExternal ( java.io.ObjectOutput output ) throws java.io.IOException
   {
      // Write order must match readVersion_1213199059427568805L exactly: version long, superclass
      // fields, name, then type string.
      output.writeLong ( EXTERNALIZATION_VERSION_UID ) ;
      super.writeExternal ( output ) ; // wt/fc/ObjectToObjectLink
      output.writeObject ( asStoredName ) ;
      // Only the type's string value is written, and a null type is written as null.
      output.writeObject ( linkType == null ? null : linkType.getStringValue() ) ;
   }

   protected void super_writeExternal_ModelItemPartLink ( java.io.ObjectOutput output ) throws java.io.IOException { super.writeExternal(output); }

   public void readExternal ( java.io.ObjectInput input ) throws java.io.IOException, ClassNotFoundException
   {
       long version = input.readLong() ;
       // Both flags are false, so readVersion also reads the superclass fields from the stream.
       readVersion ( (ModelItemPartLink) this, input, version, false, false ) ;
   }

   protected void super_readExternal_ModelItemPartLink ( java.io.ObjectInput input ) throws java.io.IOException, ClassNotFoundException { super.readExternal(input); }

   public static final long EXTERNALIZATION_VERSION_UID = -1213199059427568805L ;

   public void writeExternal ( wt.pds.PersistentStoreIfc output ) throws java.sql.SQLException, wt.pom.DatastoreException {
      super.writeExternal(output);
      output.setString ( "asStoredName", this.asStoredName ) ;
      // The column holds the type's toString() form; readExternal below turns it back into an
      // enumeration value.
      output.setString ( "linkType", this.linkType == null ? null : this.linkType.toString() ) ;
   }

   public void readExternal ( wt.pds.PersistentRetrieveIfc input ) throws java.sql.SQLException, wt.pom.DatastoreException {
      super.readExternal(input);
      this.asStoredName = input.getString ( "asStoredName" ) ;
      String sLinkType = input.getString ( "linkType" ) ;
      if (sLinkType != null) {
         // The constrained-enum lookup for the runtime class is tried first, and the enumeration's
         // own name lookup is used only when that returns null. A null column leaves linkType
         // unchanged.
         this.linkType = (ModelItemPartLinkType) wt.introspection.ClassInfo.getConstrainedEnum(this.getClass(), "linkType", sLinkType);
         if ( this.linkType == null ) this.linkType = ModelItemPartLinkType.toModelItemPartLinkType ( sLinkType ) ;
      }
   }

   boolean readVersion_1213199059427568805L ( java.io.ObjectInput input, long readVersionUID, boolean skipSuper ) throws java.io.IOException, ClassNotFoundException
   {
      // skipSuper lets a caller that has already consumed the superclass fields skip them, so the
      // stream position stays correct.
      if (!skipSuper) super.readExternal ( input ) ;
      this.asStoredName = (String) input.readObject() ;
      String lclLinkType = (String) input.readObject() ;
      try {
         // If the string is rejected as an enumerated type, it is parsed by name through
         // ModelItemPartLinkType instead.
         this.linkType = (ModelItemPartLinkType) wt.fc.EnumeratedTypeUtil.toEnumeratedType ( lclLinkType ) ;
      } catch ( wt.util.WTInvalidParameterException e ) {
         this.linkType = ModelItemPartLinkType.toModelItemPartLinkType ( lclLinkType ) ;
      }
      return true ;
   }

   protected boolean readVersion (
      ModelItemPartLink thisObject,
      java.io.ObjectInput input,
      long readVersionUID,
      boolean skipLinkVars,
      boolean skipSuper )
   throws java.io.IOException, ClassNotFoundException {
      int depth = 1 ;  // depth == 1 means ModelItemPartLink
      // Only an exact version match is read directly. Any other number goes to readOldVersion,
      // which in this class throws InvalidClassException naming both numbers.
      if ( readVersionUID ==  -1213199059427568805L ) return readVersion_1213199059427568805L ( input, readVersionUID, skipSuper ) ;
      boolean retVal ;
      retVal = readOldVersion ( input, readVersionUID, skipLinkVars, skipSuper ) ;
      // When an older-format read succeeds from a PDSObjectInput, a rewrite of the stored blob is
      // requested.
      if (input instanceof wt.pds.PDSObjectInput) wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      return retVal ;
   }

   protected boolean super_readVersion_ModelItemPartLink (
      _ModelItemPartLink thisObject,
      java.io.ObjectInput input,
      long readVersionUID,
      boolean skipLinkVars,
      boolean skipSuper )
   throws java.io.IOException, ClassNotFoundException
   {
      // Exposes the superclass readVersion to subclasses that override readVersion.
      return super.readVersion ( thisObject, input, readVersionUID, skipLinkVars, skipSuper );
   }

   boolean readOldVersion (
      java.io.ObjectInput input,
      long readVersionUID,
      boolean skipLinkVars, 
      boolean skipSuper )
   throws java.io.IOException, ClassNotFoundException
   {
       throw new java.io.InvalidClassException ( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readVersionUID  + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID ) ;
   }
}

package wt.associativity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectToObjectLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.occurrence.PathOccurrence;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

/**
 * This is the generated superclass for <code>{@link wt.associativity.ConsumptionLink}</code>.
 * Add behavioral aspects to <code>{@link wt.associativity.ConsumptionLink}</code>.
 */

public abstract class _ConsumptionLink extends ObjectToObjectLink implements Externalizable   {

   /**
    * Java serialization version. The externalized layout is checked separately against
    * EXTERNALIZATION_VERSION_UID.
    */
   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.associativity.associativityResource";
   /**
    * Names the concrete ConsumptionLink subclass, so introspection and getType describe it rather
    * than this abstract superclass.
    */
   static final String CLASSNAME = wt.associativity.ConsumptionLink.class.getName(  );

   public static final String EQUIVALENCE_IDENTIFIER = "equivalenceIdentifier";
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
    * Sets the value for the equivalence identifier attribute.
    *
    * 
    */
   public void setEquivalenceIdentifier(long equivalenceIdentifier)
       throws wt.util.WTPropertyVetoException {
      equivalenceIdentifierValidate(equivalenceIdentifier);
      this.equivalenceIdentifier = equivalenceIdentifier;
   }
   /**
    * Will be called by the setter method to allow validation of value.
    * If any value is invalid it can throw a veto exception.
    *
    * 
    */
   void equivalenceIdentifierValidate(long equivalenceIdentifier)
         throws wt.util.WTPropertyVetoException {
      // No rules currently defined for this attribute.
   }

   /**
    * Name of the upstream role; its object is role A of the link.
    */
   public static final String UPSTREAM_ROLE = "upstream";

   /**
    * Return value type: <code> PathOccurrence </code>
    */

   public PathOccurrence getUpstream() {
      // Throws ClassCastException if role A holds something that is not a PathOccurrence, for
      // example one set other than through setUpstream.
      return (PathOccurrence)getRoleAObject();
   }

   /**
    * Set value type: <code> PathOccurrence </code>
    */
   public void setUpstream (PathOccurrence theUpstream)
       throws wt.util.WTPropertyVetoException {
      setRoleAObject(theUpstream);
   }

   /**
    * Name of the downstream role; its object is role B of the link.
    */
   public static final String DOWNSTREAM_ROLE = "downstream";

   /**
    * Return value type: <code> PathOccurrence </code>
    */

   public PathOccurrence getDownstream() {
      return (PathOccurrence)getRoleBObject();
   }

   /**
    * Set value type: <code> PathOccurrence </code>
    */
   public void setDownstream (PathOccurrence theDownstream)
       throws wt.util.WTPropertyVetoException {
      setRoleBObject(theDownstream);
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
       type = wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
      }
      return type;
   }

   /************************************************************
    * serialization specific methods and fields
    ************************************************************/
   public static final long EXTERNALIZATION_VERSION_UID = 7085685976473124665L;

   /**
    * Lets subclasses run the ObjectToObjectLink serialization directly, skipping this class's
    * override and its version prefix.
    */
   protected void super_writeExternal_ConsumptionLink(ObjectOutput output)
      throws IOException {
      super.writeExternal(output);
   }

   public void writeExternal(ObjectOutput output)
         throws IOException {
      // Layout: version UID, then superclass fields, then equivalenceIdentifier. The
      // current-version reader must read in this same order.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
      output.writeLong(equivalenceIdentifier);
   }

   protected void super_readExternal_ConsumptionLink(ObjectInput input)
      throws IOException, ClassNotFoundException {
      super.readExternal(input);
   }

   public void readExternal(ObjectInput input)
         throws IOException, ClassNotFoundException {
      long version = input.readLong();
      // The version prefix is consumed before dispatch. Both flags are false, so superclass data
      // is read here too.
      readVersion((ConsumptionLink)this, input, version, false, false);
   }

   public void writeExternal(PersistentStoreIfc store)
         throws SQLException, DatastoreException {
      // Superclass columns come first. The column key must match the one read back in
      // readExternal(PersistentRetrieveIfc).
      super.writeExternal(store);
      store.setLong(EQUIVALENCE_IDENTIFIER, equivalenceIdentifier);
   }

   public void readExternal(PersistentRetrieveIfc retrieve)
         throws SQLException, DatastoreException {
      super.readExternal(retrieve);
      equivalenceIdentifier = retrieve.getLong(EQUIVALENCE_IDENTIFIER);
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
   boolean readVersion7085685976473124665L(ObjectInput input, long version,
                boolean skipSuper_)
                   throws IOException, ClassNotFoundException {
      // When skipSuper_ is true, the caller must already have consumed the superclass data.
      // Otherwise the long below is read from the wrong position.
      if (! skipSuper_) {
         super.readExternal(input);
      }
      equivalenceIdentifier=
          (long) input.readLong();
      return true;
   }

   protected boolean super_readVersion_ConsumptionLink(
         _ConsumptionLink theRef,
         ObjectInput input, long version, boolean skipFlag, boolean skipSuperFlag)
         throws IOException, ClassNotFoundException {
      return super.readVersion(theRef,
         input, version, skipFlag, skipSuperFlag);
   }

   protected boolean readVersion(ConsumptionLink theRef,
                ObjectInput input, long version, boolean skipFlag, boolean skipSuperFlag)
                   throws IOException, ClassNotFoundException {
      boolean doFullFunction=true;

      // Exact match only. There is no range of compatible versions.
      if (version == EXTERNALIZATION_VERSION_UID) {
         doFullFunction=
            readVersion7085685976473124665L(input, version, skipSuperFlag);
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

/*
 * Gives the type info object an externalized form that carries only a version stamp. Writing puts
 * EXTERNALIZATION_VERSION_UID on the stream. Reading takes that long back and hands it to
 * readVersion, which accepts only an exact match; any other value goes to readOldVersion, which
 * throws InvalidClassException. The datastore store and retrieve methods write and read no
 * columns, because the class holds no state of its own.
 */
package wt.associativity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

/**
 * <code>EquivalenceLinkTypeInfo</code> is the type info object held by an
 * <code>EquivalenceLink</code>.
 */

public abstract class _EquivalenceLinkTypeInfo implements ObjectMappable, Externalizable  {

   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.associativity.associativityResource";
   static final String CLASSNAME = wt.associativity.EquivalenceLinkTypeInfo.class.getName(  );

   /**
    * Yields the fully qualified name of EquivalenceLinkTypeInfo, not a display name, since
    * getConceptualClassname returns CLASSNAME.
    */
   public String toString() {
      return getConceptualClassname();
   }

   public String getConceptualClassname() {
      return CLASSNAME;
   }

   public ClassInfo getClassInfo() throws WTIntrospectionException {
      return WTIntrospector.getClassInfo(getConceptualClassname());
   }

   /************************************************************
    * serialization specific methods and fields
    ************************************************************/
   public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

   /**
    * The single long is the whole stream form, and readExternal consumes exactly that one long. A
    * new field must be written after the stamp here and read in the same order in the version
    * reader.
    */
   public void writeExternal(ObjectOutput output)
         throws IOException {
      output.writeLong(EXTERNALIZATION_VERSION_UID);
   }

   public void readExternal(ObjectInput input)
         throws IOException, ClassNotFoundException {
      long version = input.readLong();
      readVersion((EquivalenceLinkTypeInfo)this, input, version, false, false);
   }

   /**
    * Empty because there are no fields to map to datastore columns.
    */
   public void writeExternal(PersistentStoreIfc store)
         throws SQLException, DatastoreException {
   }

   public void readExternal(PersistentRetrieveIfc retrieve)
         throws SQLException, DatastoreException {
   }

   boolean readOldVersion(ObjectInput input, long version,
                boolean skipSuper_, boolean skipReadObject_)
         throws IOException, ClassNotFoundException {
      // A stream stamped with any long other than 957977401221134810L fails here, naming both the
      // stream's and the local value.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                                          + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }

   // this returns true if the latest version was read!
   boolean readVersion957977401221134810L(ObjectInput input, long version,
                boolean skipSuper_)
                   throws IOException, ClassNotFoundException {
      // Nothing follows the stamp, so this reads nothing. With no externalizable superclass there
      // is no super state either, and the flags change nothing.
      return true;
   }

   protected boolean readVersion(EquivalenceLinkTypeInfo theRef,
                ObjectInput input, long version, boolean skipFlag, boolean skipSuperFlag)
                   throws IOException, ClassNotFoundException {
      boolean doFullFunction=true;

      if (version == EXTERNALIZATION_VERSION_UID) {
         doFullFunction=
            readVersion957977401221134810L(input, version, skipSuperFlag);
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

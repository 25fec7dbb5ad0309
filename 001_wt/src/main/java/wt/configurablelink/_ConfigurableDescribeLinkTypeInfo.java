/*
 * Supplies the stored state of ConfigurableDescribeLinkTypeInfo: a Boolean ptc_bln_1 and a
 * Timestamp ptc_tms_1, each with a getter and a setter that first calls an empty validate hook.
 * The state travels two ways: Java externalization writes a version UID followed by both values,
 * and the persistence layer stores them as named columns through PersistentStoreIfc and
 * PersistentRetrieveIfc. On the stream path, readExternal reads the UID and readVersion sends the
 * current UID to its matching reader; any other UID goes to readOldVersion, which throws
 * InvalidClassException. The write and read orders must match field for field.
 */
package wt.configurablelink;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;

/**
 *
 * _ConfigurableDescribeLinkTypeInfo is the ObjectMappable support class
 * for ConfigurableDescribeLinkTypeInfo.
 */
public abstract class _ConfigurableDescribeLinkTypeInfo implements    ObjectMappable,
                                                                 Externalizable

{
   static final long serialVersionUID = 1;
   static final String RESOURCE = "wt.configurablelink.configurablelinkResource";
   /**
    * Name of the concrete subclass, returned by getConceptualClassname and toString and placed in
    * the version-mismatch error.
    */
   static final String CLASSNAME = ConfigurableDescribeLinkTypeInfo.class.getName();


//constant declaration of custom property ptc_bln_1 for ConfigurableDescribeLinkTypeInfo

   public static final String PTC_BLN_1 = "ptc_bln_1";

//data member for custom property ptc_bln_1

      Boolean ptc_bln_1;

//accessors for ptc_bln_1

   public Boolean getPtc_bln_1 () {
        return ptc_bln_1;
   }

   public void setPtc_bln_1 (Boolean  ptc_bln_1) throws WTPropertyVetoException {
        // Validation runs before assignment, so a veto would leave the old value in place;
        // ptc_bln_1Validate has an empty body, so every value, null included, is accepted.
        ptc_bln_1Validate(ptc_bln_1);
        this.ptc_bln_1   =  ptc_bln_1;
   }

   void ptc_bln_1Validate(Boolean  ptc_bln_1) throws WTPropertyVetoException {

   }


//constant declaration of custom property ptc_tms_1 for ConfigurableDescribeLinkTypeInfo

   public static final String PTC_TMS_1 = "ptc_tms_1";

//data member for custom property ptc_tms_1

      Timestamp ptc_tms_1;

//accessors for ptc_tms_1

   public Timestamp getPtc_tms_1 () {
        return ptc_tms_1;
   }

   public void setPtc_tms_1 (Timestamp  ptc_tms_1) throws WTPropertyVetoException {
        // Same order as for ptc_bln_1: validate first, then assign; the empty validator accepts
        // null.
        ptc_tms_1Validate(ptc_tms_1);
        this.ptc_tms_1   =  ptc_tms_1;
   }

   void ptc_tms_1Validate(Timestamp  ptc_tms_1) throws WTPropertyVetoException {

   }


     @Override
     public String toString () {
              // Reports only the class name, not the property values.
              return getConceptualClassname();
     }

     public String getConceptualClassname() {
              return CLASSNAME;
     }

     public ClassInfo getClassInfo() throws WTIntrospectionException {

      return WTIntrospector.getClassInfo(getConceptualClassname());

     }

     /**
      * Writes the version UID first, then ptc_bln_1, then ptc_tms_1;
      * readVersion_7662431980943815594L reads them back in that order, so changing the order here
      * without matching the reader would cast the wrong object on read.
      */
     @Override
     public void writeExternal(ObjectOutput output)
                                                           throws IOException {
      output.writeLong(EXTERNALIZATION_VERSION_UID);

//writeExternal for custom property ptc_bln_1

      output.writeObject(ptc_bln_1);

//writeExternal for custom property ptc_tms_1

      output.writeObject(ptc_tms_1);
     }


        @Override
        public void readExternal(ObjectInput     input)
                                                    throws IOException,
                                                           ClassNotFoundException {


              // The leading long decides the format; it is handed to readVersion, which chooses
              // the reader.
              long version = input.readLong();
              readVersion((ConfigurableDescribeLinkTypeInfo)
                          this, input, version, false, false);

     }


     /**
      * Database path: each property goes to its own named column, and no version UID is written.
      */
     public void writeExternal(PersistentStoreIfc pstore)
                                                         throws SQLException,
                                                                DatastoreException
     {

//writeExternal for custom property ptc_bln_1

      pstore.setBooleanObject("ptc_bln_1",ptc_bln_1);

//writeExternal for custom property ptc_tms_1

      pstore.setTimestamp("ptc_tms_1",ptc_tms_1);

     }


     /**
      * Reads the same two column names that writeExternal(PersistentStoreIfc) writes.
      */
     public void readExternal(PersistentRetrieveIfc pstore) throws SQLException,
                                                    DatastoreException {

//readExternal for custom property ptc_bln_1

      ptc_bln_1=pstore.getBooleanObject("ptc_bln_1");

//readExternal for custom property ptc_tms_1

      ptc_tms_1=pstore.getTimestamp("ptc_tms_1");

     }

      boolean readVersion_7662431980943815594L(ObjectInput input,
                                                 long aVersionUID,
                                                 boolean passThrough)
              throws IOException, ClassNotFoundException {



//read in custom property ptc_bln_1

      ptc_bln_1=(Boolean)input.readObject();

//read in custom property ptc_tms_1

      ptc_tms_1=(Timestamp)input.readObject();
             return true;
    }
                  /**
                   * readVersion compares the stream's leading long to this value with ==; only an
                   * exact match selects the current reader.
                   */
                  public   static   final   long    EXTERNALIZATION_VERSION_UID = -7662431980943815594L;
                  protected boolean readVersion(ConfigurableDescribeLinkTypeInfo  PO, ObjectInput input, long version, boolean superProcessed, boolean passThrough)
         throws IOException, ClassNotFoundException {
                       int passCnt = 1;
                // Example: a stream produced by writeExternal begins with -7662431980943815594L,
                // which equals the constant, so both properties are read back and true is
                // returned.
                if (version == EXTERNALIZATION_VERSION_UID)
                 return readVersion_7662431980943815594L(input, version, passThrough);

                // Any other UID reaches readOldVersion, which as defined here throws
                // InvalidClassException, so the rewrite request below runs only if that method
                // returns.
                boolean success = readOldVersion(input, version, superProcessed, passThrough);

               // Blobbed objects read from an older version are requested to be rewritten
               if  (input instanceof PDSObjectInput) {
                    EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
               }
               return success;
    }




    boolean readOldVersion(ObjectInput input,
                             long version,
                             boolean
                             superProcessed,
                             boolean
                             skipSuperClasses)
     throws IOException, ClassNotFoundException {
          // The message carries both the stream's UID and the local one, so a mismatch shows which
          // versions differ.
          throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="+ version +" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
     }

}

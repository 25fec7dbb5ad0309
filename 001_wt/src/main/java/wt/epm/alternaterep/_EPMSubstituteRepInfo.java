/*
 * Holds three persistent attributes of a substitute representation: an integer state ID, a state
 * name and an integer type. Each setter runs its validation hook before assigning, so a veto
 * leaves the field unchanged. Of the three hooks, only the one for the name checks anything: a
 * stored-length limit. The object moves in two ways. Java externalization writes a version number
 * ahead of the fields, and readExternal uses it to pick a reader. The persistence layer stores and
 * retrieves the fields by named column and carries no version.
 */
package wt.epm.alternaterep;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;

public abstract class _EPMSubstituteRepInfo
   implements wt.fc.ObjectMappable, Externalizable
{
   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.epm.alternaterep.alternaterepResource",
         CLASSNAME = EPMSubstituteRepInfo.class.getName();


   public static final String STATE_ID = "stateID";
   int stateID;

   public int getStateID()
   {
      return stateID;
   }

   public void setStateID(int val)
      throws wt.util.WTPropertyVetoException
   {
      stateIDValidate(val);
      stateID = val;
   }

   void stateIDValidate(int val)
      throws wt.util.WTPropertyVetoException
   {
   }


   public static final String STATE_NAME = "stateName";
   /**
    * A value of -1 means the limit has not been looked up yet. The first name validation fills it
    * in.
    */
   static int STATE_NAME_UPPER_LIMIT = -1;
   String stateName;

   public String getStateName()
   {
      return stateName;
   }

   public void setStateName(String val)
      throws wt.util.WTPropertyVetoException
   {
      stateNameValidate(val);
      stateName = val;
   }

   void stateNameValidate(String val)
      throws wt.util.WTPropertyVetoException
   {
      // Resolves the limit lazily from the UpperLimit property of stateName in the class metadata,
      // using 200 if introspection fails. A value below 1 triggers the lookup again on the next
      // call.
      if (STATE_NAME_UPPER_LIMIT < 1)
      {
         try
         {
            STATE_NAME_UPPER_LIMIT = ((Integer)(wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(STATE_NAME)).getValue("UpperLimit")).intValue();
         }
         catch (wt.introspection.WTIntrospectionException e)
         {
            STATE_NAME_UPPER_LIMIT = 200;
         }
      }
      // A null name always passes. Otherwise checkStoredLength decides against the limit. On
      // failure, the veto reports the smaller of the limit and the database string size divided by
      // bytes per character, and the event carries the old and new names.
      if ((val != null) && !(wt.fc.PersistenceHelper.checkStoredLength(val.toString(), STATE_NAME_UPPER_LIMIT, true)))
      {
         throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                   "20",
                                                   new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, STATE_NAME),
                                                                  String.valueOf(Math.min(STATE_NAME_UPPER_LIMIT, (wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))
                                                                },
                                                   new java.beans.PropertyChangeEvent(this,STATE_NAME,stateName,val));
      }
   }


   public static final String TYPE = "type";
   int type;

   public int getType()
   {
      return type;
   }

   public void setType(int val)
      throws wt.util.WTPropertyVetoException
   {
      typeValidate(val);
      type = val;
   }

   void typeValidate(int val)
      throws wt.util.WTPropertyVetoException
   {
   }


   public String toString()
   {
      return getConceptualClassname();
   }

   public String getConceptualClassname()
   {
      return CLASSNAME;
   }

   public wt.introspection.ClassInfo getClassInfo()
      throws wt.introspection.WTIntrospectionException
   {
      return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
   }

   /**
    * Written first by writeExternal. Readers compare it with this constant to decide whether the
    * stream matches the current field layout.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 8369274614204086942L;

   public void writeExternal(ObjectOutput output)
      throws IOException
   {
      output.writeLong(EXTERNALIZATION_VERSION_UID);

      // Fields are written in the order int, object, int, which must match
      // readVersion8369274614204086942L exactly.
      output.writeInt(stateID);
      output.writeObject(stateName);
      output.writeInt(type);
   }

   public void readExternal(ObjectInput input)
      throws IOException, ClassNotFoundException
   {
      long version = input.readLong();
      // Reads the version before any field so that readVersion can dispatch on it.
      readVersion((EPMSubstituteRepInfo)this, input, version, false, false);
   }

   public void writeExternal(PersistentStoreIfc output)
      throws SQLException, wt.pom.DatastoreException
   {
      output.setInt(STATE_ID, stateID);
      output.setString(STATE_NAME,stateName);
      output.setInt(TYPE, type);
   }

   public void readExternal(PersistentRetrieveIfc input)
      throws java.sql.SQLException, wt.pom.DatastoreException
   {
      stateID = input.getInt(STATE_ID);
      stateName = (String)input.getString(STATE_NAME);
      type = input.getInt(TYPE);
   }

   boolean readVersion8369274614204086942L(ObjectInput input, long version, boolean di)
      throws IOException, ClassNotFoundException
   {
      stateID = input.readInt();
      stateName = (String)input.readObject();
      type = input.readInt();
      return true;
   }


   protected boolean readVersion(EPMSubstituteRepInfo __instance, ObjectInput input, long version, boolean rev, boolean di)
   throws IOException, ClassNotFoundException
   {
      boolean c = true;
      // A matching version reads the current layout directly and returns without requesting a
      // rewrite. Any other version goes to readOldVersion; if that returns and the input is a
      // PDSObjectInput, a rewrite of the stored blob is requested.
      if (version==EXTERNALIZATION_VERSION_UID) return readVersion8369274614204086942L(input,version,di);
      c = c && readOldVersion(input, version, rev, di);
      if (input instanceof wt.pds.PDSObjectInput) wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      return c;
   }

   boolean readOldVersion(ObjectInput input, long version, boolean rev, boolean di)
   throws IOException, ClassNotFoundException
   {
      // Rejects any version other than the current one, putting both numbers in the message.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }


}

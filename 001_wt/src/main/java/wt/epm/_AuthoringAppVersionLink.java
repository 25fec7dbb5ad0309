package wt.epm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Link class to represent a pairing between
 * an EPMAuthoringAppVersion and an EPMDocument which represents
 * the CAD data produced by that authoring app version.
 *
 *
**/
public abstract class _AuthoringAppVersionLink extends ForeignKeyLink
    implements Externalizable
{
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.epm.epmResource";
    /**
     * Uses the concrete AuthoringAppVersionLink name, so introspection and type names resolve to
     * the subclass, not this abstract class.
     */
    static final String CLASSNAME = AuthoringAppVersionLink.class.getName();

    /**
     * Role name for the EPMDocument side of the link.
     **/
    public static final String DOC_ROLE = "doc";
    /**
     * Accessor method for the roleA object of this link (which is of type
     * EPMDocument).
     * @return the roleA object which is of type EPMDocument
     **/

    public EPMDocument getDoc()
    {
        return (EPMDocument)getRoleAObject();
    }


    /**
     * Modifier method for the roleA of this link (which is of type
     * EPMDocument).
     * @param doc The EPMDocument object which is to be the roleA role
     **/

    public void setDoc(EPMDocument doc) throws WTPropertyVetoException
    {
        setRoleAObject((EPMDocument)doc);
    }

    /**
     * Role name for the EPMAuthoringAppVersion side of the link.
     **/
    public static final String AUTHORING_APP_VERSION_ROLE = "authoringAppVersion";

    /**
     * Accessor method for the roleB object of this link (which is of type
     * EPMAuthoringAppVersion).
     * @return the roleB object which is of type EPMAuthoringAppVersion
     **/

    public EPMAuthoringAppVersion getAuthoringAppVersion()
    {
        return (EPMAuthoringAppVersion)getRoleBObject();
    }


    /**
     * Modifier method for the roleB of this link (which is of type
     * EPMAuthoringAppVersion).
     * @param authoringAppVersion The EPMAuthoringAppVersion object which is to be the roleB role
     **/

    public void setAuthoringAppVersion(EPMAuthoringAppVersion authoringAppVersion) throws WTPropertyVetoException
    {
        setRoleBObject((EPMAuthoringAppVersion)authoringAppVersion);
    }

    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    /**
     * This method finds and returns the <code>wt.introspection.ClassInfo</code>
     * object which is associated with this class in the Windchill class
     * introspection system.
     * @return the ClassInfo associated with the conceptual class that this object represents
     * @exception wt.introspection.WTIntrospectionException Unable to retrieve the ClassInfo object
     * @see wt.introspection.WTIntrospector
     * @see wt.introspection.ClassInfo
    **/

     public ClassInfo getClassInfo() throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * This would typically return the same value as getClassInfo().getDisplayName().
     * This function will produce a user-friendly printable string.
     * This string will not be used as a key to locate ClassInfo object.
     * @return the user friendly type name of the class
    **/

     public String getType()
    {
        try {
            ClassInfo ci = getClassInfo();
            return ci.getDisplayName();
        }
        catch (WTIntrospectionException e)
        {
            // Without introspection data, the type name is derived from the conceptual class name.
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

      /**
       * Written ahead of the data and read back to choose the decoder. A change to the
       * externalized layout needs a new value and a reader for the old one.
       */
      public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
      public void writeExternal(ObjectOutput output) throws IOException{
        // The UID must precede the superclass data, because readExternal reads it first.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
      }

      protected void super_writeExternal_AuthoringAppVersionLink(ObjectOutput output) throws IOException{
        super.writeExternal(output);
      }


      public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException{
        long readSerialVersionUID = input.readLong();
        // Starts decoding at this level without passing the UID up the hierarchy.
        readVersion((AuthoringAppVersionLink)this, input, readSerialVersionUID, false, false);
      }


      protected void super_readExternal_AuthoringAppVersionLink(ObjectInput input) throws IOException, ClassNotFoundException{
        super.readExternal(input);
      }

      protected boolean readVersion(AuthoringAppVersionLink theAuthoringAppVersionLink, ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean skipThisLevel) throws IOException, ClassNotFoundException {
        boolean v2;
        // Only this exact UID decodes. This level adds no fields of its own, so decoding is just
        // the superclass data.
        if (2454203546147727912L == readSerialVersionUID){
          v2 = readVersion2454203546147727912L(input, readSerialVersionUID, skipThisLevel);
          return v2;
        }

        // readOldVersion here always throws InvalidClassException. The rewrite request below is
        // reached only when an override returns normally.
        boolean v1 = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, skipThisLevel);
        if( input instanceof PDSObjectInput ) {
          // An object read from a persisted blob in an old format is queued to be rewritten in the
          // current format.
          EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return v1;
      }

      boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean skipThisLevel) throws IOException, ClassNotFoundException {
        throw new  InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + 2454203546147727912L);
      }

      boolean readVersion2454203546147727912L(ObjectInput input, long readSerialVersionUID, boolean skipThisLevel) throws IOException, ClassNotFoundException {
        // With skipThisLevel set nothing is read, because this level stores no fields of its own.
        if (! skipThisLevel){
           super.readExternal(input);
        }
        return true;
      }

      protected boolean super_readVersion_AuthoringAppVersionLink(_AuthoringAppVersionLink toSuper, ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean skipThisLevel) throws IOException, ClassNotFoundException{
        return super.readVersion(toSuper, input, readSerialVersionUID, passUpTheHierarchy, skipThisLevel);
      }


     /**
      * Database columns come entirely from ForeignKeyLink; this class adds none.
      */
     public    void writeExternal(PersistentStoreIfc output)
        throws SQLException,DatastoreException
    {
        super.writeExternal(output);
    }



     public    void readExternal(PersistentRetrieveIfc input)
        throws SQLException,DatastoreException
    {
        super.readExternal(input);
    }

}

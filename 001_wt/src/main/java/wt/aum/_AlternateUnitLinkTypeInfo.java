/*
 * Abstract base for AlternateUnitLinkTypeInfo that supplies its class name, introspection lookup
 * and versioned externalization. The object maps no database columns, so both statement-based read
 * and write do nothing. Reading takes a version stamp and passes it to readVersion: a matching
 * stamp goes to an empty handler, and any other stamp goes to readOldVersion, which here throws
 * InvalidClassException. The rewrite request for PDS input only runs when an override of
 * readOldVersion returns normally.
 */
package wt.aum;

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
 * This class holds version information for its peer class.
 *
 */
public abstract class _AlternateUnitLinkTypeInfo implements ObjectMappable, Externalizable
{
    static final long serialVersionUID = 1L;

    static final String RESOURCE = "wt.aum.aumResource";

    /**
     * Uses the concrete subclass's name, so toString, getConceptualClassname and the introspection
     * lookup all report AlternateUnitLinkTypeInfo rather than this base class.
     */
    static final String CLASSNAME = AlternateUnitLinkTypeInfo.class.getName();

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    public String toString()
    {
        return getConceptualClassname();
    }

    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    public ClassInfo getClassInfo()
        throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // Only the stamp is written, because the class holds no instance fields to serialize.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long readSerialVersionUID = input.readLong();
        // The cast holds because every instance is a concrete AlternateUnitLinkTypeInfo; both
        // passThru flags start as false.
        readVersion((AlternateUnitLinkTypeInfo)this, input, readSerialVersionUID, false, false);
    }

    /*********************************************************************************
     * Map the fields of an instance of this class to a db stmt.
     *********************************************************************************/
    public void writeExternal(PersistentStoreIfc stmt)
        throws SQLException, DatastoreException
    {
    }

    /*********************************************************************************
     * Initialize the fields of an instance of this class from a db stmt.
     *********************************************************************************/
    public void readExternal(PersistentRetrieveIfc stmt)
        throws SQLException, DatastoreException
    {
    }

    //-------------------------------------------------------------
    // Implements protected version-specific read handlers
    //-------------------------------------------------------------

    boolean readVersion957977401221134810L(ObjectInput input, long readSerialVersionUID, boolean passThru)
        throws IOException, ClassNotFoundException
    {
        // This area is intentionally left blank.
        return true;
    }

    /**
     * Dispatches on the stream's stamp and returns the passThru result of whichever handler it
     * picks; the handler for the current stamp reads nothing and returns true.
     */
    protected boolean readVersion(AlternateUnitLinkTypeInfo obj, ObjectInput input, long readSerialVersionUID, boolean passThru1, boolean passThru2)
        throws IOException, ClassNotFoundException
    {
        if(readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion957977401221134810L(input, readSerialVersionUID, passThru2);
        }

        final boolean passThru = readOldVersion(input, readSerialVersionUID, passThru1, passThru2);

        // Request a rewrite if the input is a PDSObjectInput.
        if(input instanceof PDSObjectInput)
        {
            // An older blob read from PDS input is marked for rewrite so it is stored again in the
            // current format.
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return passThru;
    }

    /**
     * The package-private hook for older stamps; in this class it rejects every stamp it receives,
     * quoting both the stream's stamp and the local one.
     */
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThru1, boolean passThru2)
        throws IOException, ClassNotFoundException
    {
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}

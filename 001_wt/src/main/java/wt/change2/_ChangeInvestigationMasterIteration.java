package wt.change2;

import java.sql.SQLException;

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
 * This base class does the actual work in the constructor classes of ChangeInvestigationMasterIteration.
 *
 * Do not make changes to this class, which is only intended to be extended by
 * its constructor class, ChangeInvestigationMasterIteration.
 */

public abstract class _ChangeInvestigationMasterIteration extends ForeignKeyLink implements java.io.Externalizable
{
    static final long serialVersionUID = 1;

    /**
     * The role name of the reference to the master object.
     */
    public static final String MASTER_ROLE    = "master";

    /**
     * The role name of the reference to the iteration object.
     */
    public static final String ITERATION_ROLE = "iteration";

    /**
     * Gets the iteration object.
     */
    public ChangeInvestigation getIteration() {
        // The iteration is held as role B of the link. The cast fails with ClassCastException if
        // role B holds anything other than a ChangeInvestigation.
        return (ChangeInvestigation)getRoleBObject ();
    }

    /**
     * Sets the versioned change investigation part of this object.
     */
    protected void setIteration (ChangeInvestigation theIteration) throws WTPropertyVetoException {
        setRoleBObject (theIteration);
    }

		@Override
    public String getConceptualClassname () { return "wt.change2.ChangeInvestigationMasterIteration"; }

		@Override
    public ClassInfo getClassInfo () throws WTIntrospectionException {
				// Metadata is looked up by the conceptual name, not the runtime class, so
				// subclasses share the ChangeInvestigationMasterIteration entry unless they
				// override getConceptualClassname.
				return WTIntrospector.getClassInfo (getConceptualClassname ());
    }

    public String getType () {
        try {
            return getClassInfo ().getDisplayName ();
        }
        catch (WTIntrospectionException wtie) {}

        // This is reached only when introspection fails, and yields the simple name
        // "ChangeInvestigationMasterIteration".
        return WTStringUtilities.tail (getConceptualClassname (), '.');
    }

    static final String RESOURCE = "wt.change2.change2Resource";

    /**
     * Fully qualified name of the class that extends this base class.
     */
    static final String CLASSNAME = ChangeInvestigationMasterIteration.class.getName ();

    @Override
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
    {
        // The version UID must come before the superclass data, because readExternal reads this
        // long first to choose how to decode the rest.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Writes only the superclass part of the object.
     */
    protected void super_writeExternal_ChangeInvestigationMasterIteration(java.io.ObjectOutput output)
        throws java.io.IOException
    {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        long readExternalVersionUID = input.readLong();
        // check and oldCheck are both false, so the selected reader also reads the superclass
        // part.
        readVersion((ChangeInvestigationMasterIteration)this, input, readExternalVersionUID, false, false);
    }

    /**
     * Reads only the superclass part of the object.
     */
    protected void super_readExternal_ChangeInvestigationMasterIteration(java.io.ObjectInput input)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException
    {
        // The datastore form carries only the superclass columns; this class adds none of its own.
        super.writeExternal(output);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException
    {
        // The read mirrors the write above, so nothing beyond the superclass columns is restored.
        super.readExternal(input);
    }

    boolean readVersion2454203546147727912L(java.io.ObjectInput input, long readExternalVersionUID, boolean check)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
         // the superclass part is skipped when the caller has already read it
         if (!check) {
             super.readExternal(input);
         }
        
        return true;
    }

    /**
     * This method is called by readExternal right after the externalizableVersion has been read.
     * @see #readOldVersion
     * @see #readVersion2454203546147727912L
     */
    protected boolean readVersion(ChangeInvestigationMasterIteration obj,
               java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {

        // Only an exact UID match is read as the current format. Any other value goes to
        // readOldVersion, which throws here.
        if (readExternalVersionUID == EXTERNALIZATION_VERSION_UID) {
            // oldCheck becomes the reader's check flag, so true means the superclass part has
            // already been consumed from the stream.
            return readVersion2454203546147727912L(input, readExternalVersionUID, oldCheck);
        }
        else {
            boolean handled = readOldVersion(input, readExternalVersionUID, check, oldCheck);
            if (input instanceof PDSObjectInput) {
                // This is reached only if an override of readOldVersion returns normally. An
                // object decoded from an older blob in the datastore is then flagged to be written
                // back in the current format.
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
            return handled;
        }
    }

    /**
     * Delegates to the superclass readVersion.
     */
    protected boolean super_readVersion_ChangeInvestigationMasterIteration(_ChangeInvestigationMasterIteration obj,
               java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion(obj, input, readExternalVersionUID, check, oldCheck);
    }

    /**
     * This method is called by readExternal when it does not read the current version of the object.
     * This implementation throws an InvalidClassException, but you can override it to handle old versions
     * of the object if possible.
     * @see #readVersion
     * @see #readVersion2454203546147727912L
     */
    boolean readOldVersion(java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        throw new java.io.InvalidClassException(CLASSNAME,
               ("Local class not compatible: stream classdesc externalizationVersionUID=" + readExternalVersionUID +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID));
    }

    /**
     * The externalizable version UID for this class.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
}

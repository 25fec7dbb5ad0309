/*
 * Links an analytics-manageable master, held as role A of a ForeignKeyLink, to an
 * analytics-manageable iteration, held as role B, and handles how that link is serialized.
 * Object-stream writes put a version long in front of the inherited fields. readExternal reads
 * that long back and passes it to readVersion. readVersion either loads the inherited fields or
 * hands off to readOldVersion, which throws InvalidClassException. Datastore store and retrieve go
 * straight to ForeignKeyLink and carry no version prefix.
 */
package wt.analytics;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

public abstract class _MasterIteration extends ForeignKeyLink implements Externalizable {

    static final long serialVersionUID = 1;

    static final String RESOURCE = "wt.analytics.analyticsResource";
    /**
     * Holds the concrete MasterIteration name, not this abstract base, so introspection and error
     * messages both use the subclass name.
     */
    static final String CLASSNAME = MasterIteration.class.getName();

    /**
     * These are the role names of the two link ends; the accessors below keep the master in role A
     * and the iteration in role B.
     */
    public static final String MASTER_ROLE = "master";

    public static final String ITERATION_ROLE = "iteration";

    public AnalyticsManageableMaster getMaster_2()
    {
        // Casts the role A object, so a role A object of another type fails here with
        // ClassCastException.
        return (AnalyticsManageableMaster) getRoleAObject();
    }

    public void setMaster(AnalyticsManageableMaster master) throws wt.util.WTPropertyVetoException
    {
        setRoleAObject(master);
    }

    public AnalyticsManageable getIteration()
    {
        return (AnalyticsManageable) getRoleBObject();
    }

    /**
     * Protected, so only subclasses and classes in this package can change the iteration end of
     * the link.
     */
    protected void setIteration(AnalyticsManageable iteration) throws wt.util.WTPropertyVetoException
    {
        setRoleBObject(iteration);
    }

    @Override
    public java.lang.String getConceptualClassname()
    {
        return CLASSNAME;
    }

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException
    {
        // Looks up metadata by the conceptual MasterIteration name rather than by the runtime
        // class.
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType()
        {
   try {
        // Prefers the introspected display name; if the lookup throws WTIntrospectionException, it
        // falls back to the tail of the conceptual class name at '.'.
        return this.getClassInfo().getDisplayName();
    } catch (wt.introspection.WTIntrospectionException wte) {
        return wt.util.WTStringUtilities.tail(this.getConceptualClassname(), '.');
    }
   }

    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The version long has to precede the inherited fields because readExternal reads it
        // first; writing it anywhere else would shift every field that follows.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Lets subclasses write the inherited fields without the version prefix.
     */
    protected void super_writeExternal_MasterIteration(ObjectOutput output) throws IOException
    {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        long version = input.readLong();

        // The cast needs the runtime object to be a MasterIteration. passThru and skipFlag start
        // false, so a matching version goes on to read the inherited fields.
        readVersion((MasterIteration)this, input, version, false, false);
    }

    protected void super_readExternal_MasterIteration(ObjectInput input) throws IOException, ClassNotFoundException
    {
        super.readExternal(input);
    }

    /**
        stores this object in the provided PersistentStoreIfc
    */
    @Override
    public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException
    {
        // The datastore path writes no version long; only the object-stream pair checks the
        // version.
        super.writeExternal(store);
    }

    /**
        retrieves this object from the provided PersistentRetrieveIfc
     */
    @Override
    public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException
    {
        super.readExternal(retrieve);
    }

    boolean readVersion2454203546147727912L(ObjectInput input, long version, boolean skipFlag) throws IOException, ClassNotFoundException {
        // With skipFlag set, the version is accepted but nothing further is read from the input.
        if (!skipFlag)
            super.readExternal(input);

        return true;
    }

    protected boolean readVersion(MasterIteration thisObject, ObjectInput input, long version, boolean passThru, boolean skipFlag) throws IOException, ClassNotFoundException
    {
        // For example, a stream written by writeExternal above starts with this same long, so this
        // branch runs and returns true; any other long falls through to readOldVersion.
        if (version==2454203546147727912L) {

            return readVersion2454203546147727912L(input, version, skipFlag);
        }

        boolean returnValue = readOldVersion(input, version, passThru, skipFlag);

        if (input instanceof PDSObjectInput) {

            // This is reached only if readOldVersion returns; for PDS input it asks for the
            // evolved blobbed object to be rewritten.
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return returnValue;
    }

    /**
     * Forwards to the inherited readVersion, so subclasses can reach it past this override.
     */
    protected boolean super_readVersion_MasterIteration(_MasterIteration thisObject, ObjectInput input, long version, boolean passThru, boolean skipFlag) throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, version, passThru, skipFlag);
    }



    boolean readOldVersion(ObjectInput input, long version, boolean passThru, boolean skipFlag) throws IOException, ClassNotFoundException {
        // Every version other than EXTERNALIZATION_VERSION_UID fails here, and the message shows
        // both the stream's value and the local value.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}

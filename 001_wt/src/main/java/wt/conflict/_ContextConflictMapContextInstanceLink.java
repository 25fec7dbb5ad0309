/*
 * Abstract base for a foreign-key link that ties a ContextInstance in role A to a
 * ContextConflictMap in role B, with typed accessors that cast the role objects kept by
 * ForeignKeyLink. Java stream externalization writes a long version stamp ahead of the superclass
 * state. Reading takes that stamp first and dispatches through readVersion. A matching stamp reads
 * the superclass state, and any other stamp goes to readOldVersion, which throws
 * InvalidClassException. Persistent store and retrieve add nothing and pass straight to the
 * superclass.
 */
package wt.conflict;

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

public abstract class _ContextConflictMapContextInstanceLink
    extends ForeignKeyLink
    implements Externalizable
{

    /**
     * Fixed at 1; the externalized format itself is checked against EXTERNALIZATION_VERSION_UID in
     * readExternal instead.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.conflict.conflictResource";
    /**
     * Taken from the concrete subclass rather than this abstract class, so introspection lookups
     * and error messages use the concrete name.
     */
    static final String CLASSNAME = ContextConflictMapContextInstanceLink.class.getName();
    public static final String CONTEXT_INSTANCE_ROLE = "theContextInstance";
    public static final String CONFLICT_CONTEXT_LINK_ROLE = "theConflictContextLink";

    public _ContextConflictMapContextInstanceLink()
    {
    }

    public ContextInstance getContextInstance()
    {
        // Role A holds the context instance; the cast throws ClassCastException if role A holds
        // any other type.
        return (ContextInstance)getRoleAObject();
    }

    public void setContextInstance(ContextInstance contextInstance)
        throws WTPropertyVetoException
    {
        setRoleAObject(contextInstance);
    }

    public ContextConflictMap getConflictContextLink()
    {
        // Despite the getter's name, role B holds a ContextConflictMap, not a link.
        return (ContextConflictMap)getRoleBObject();
    }

    public void setConflictContextLink(ContextConflictMap conflictContextLink)
        throws WTPropertyVetoException
    {
        setRoleBObject(conflictContextLink);
    }

    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    public ClassInfo getClassInfo()
        throws WTIntrospectionException
    {
        // Introspection metadata is looked up by the concrete subclass name, not by this abstract
        // class.
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType()
    {
        try
        {
            return getClassInfo().getDisplayName();
        }
        catch(WTIntrospectionException e)
        {
            // If introspection fails, the display type falls back to the class name cut at '.' by
            // WTStringUtilities.tail, so getType never throws.
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Stamp written at the head of every ObjectOutput stream and compared on read; changing it
     * makes all earlier streams unreadable through readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // The stamp must come before the superclass data because readExternal reads this long
        // first; swapping the order would misalign the stream.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Lets a subclass write the superclass state without this class's version stamp.
     */
    protected void super_writeExternal_ContextConflictMapContextInstanceLink(ObjectOutput output)
        throws IOException
    {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long versionUid = input.readLong();
        // Casts this to the concrete subclass; passThrough and superDone are both false because no
        // superclass state has been read yet.
        readVersion((ContextConflictMapContextInstanceLink)this, input, versionUid, false, false);
    }

    protected void super_readExternal_ContextConflictMapContextInstanceLink(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(input);
    }

    /**
     * No fields of its own to store, so the datastore write is the superclass's alone.
     */
    public void writeExternal(PersistentStoreIfc store)
        throws SQLException, DatastoreException
    {
        super.writeExternal(store);
    }

    public void readExternal(PersistentRetrieveIfc retriever)
        throws SQLException, DatastoreException
    {
        super.readExternal(retriever);
    }

    boolean readVersion2454203546147727912L(ObjectInput input, long versionUid, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        boolean result = true;
        // When superDone is true the superclass state was already consumed, and reading it again
        // would take bytes that belong to later data.
        if(!superDone)
            super.readExternal(input);
        return result;
    }

    protected boolean readVersion(ContextConflictMapContextInstanceLink link, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        boolean result = true;
        if(versionUid == EXTERNALIZATION_VERSION_UID)
            return readVersion2454203546147727912L(input, versionUid, superDone);
        // Any other stamp, older or unknown, goes here.
        result = readOldVersion(input, versionUid, passThrough, superDone);
        // Reached only if readOldVersion returns; for blob-backed PDS input it asks that the
        // object be rewritten in the current format.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return result;
    }

    protected boolean super_readVersion_ContextConflictMapContextInstanceLink(_ContextConflictMapContextInstanceLink link, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        // Gives subclasses a way to reach ForeignKeyLink's readVersion, skipping this class's
        // version check.
        return super.readVersion(link, input, versionUid, passThrough, superDone);
    }

    boolean readOldVersion(ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        // Always throws, and puts both stamps in the message, for example stream 5 against local
        // 2454203546147727912.
        throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(versionUid).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
    }
}

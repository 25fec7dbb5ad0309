/*
 * Abstract base for a foreign-key link that ties a ContextType in role A to a ContextInstance in
 * role B, with typed accessors that cast the role objects held by ForeignKeyLink. Java stream
 * externalization prefixes the superclass state with a long version stamp. readExternal reads that
 * stamp first and routes it through readVersion, which reads the superclass state only for the
 * current stamp and otherwise calls readOldVersion. That method throws InvalidClassException.
 * Persistent store and retrieve delegate unchanged to the superclass.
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

public abstract class _ContextInstanceContextTypeLink
    extends ForeignKeyLink
    implements Externalizable
{

    /**
     * Fixed at 1; the stream format is guarded by EXTERNALIZATION_VERSION_UID instead.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.conflict.conflictResource";
    /**
     * Built from the concrete subclass, so getConceptualClassname and incompatibility messages
     * report that name.
     */
    static final String CLASSNAME = ContextInstanceContextTypeLink.class.getName();
    public static final String CONTEXT_TYPE_ROLE = "theContextType";
    /**
     * Role name for role B.
     */
    public static final String CONTEXT_INSTANCE_ROLE = "ContextInstance";

    public _ContextInstanceContextTypeLink()
    {
    }

    public ContextType getContextType()
    {
        // Role A must hold a ContextType, or the cast throws ClassCastException.
        return (ContextType)getRoleAObject();
    }

    public void setContextType(ContextType contextType)
        throws WTPropertyVetoException
    {
        setRoleAObject(contextType);
    }

    public ContextInstance getContextInstance()
    {
        // Role B must hold a ContextInstance, or the cast throws ClassCastException.
        return (ContextInstance)getRoleBObject();
    }

    public void setContextInstance(ContextInstance contextInstance)
        throws WTPropertyVetoException
    {
        setRoleBObject(contextInstance);
    }

    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    public ClassInfo getClassInfo()
        throws WTIntrospectionException
    {
        // Metadata is keyed by the concrete subclass name returned from getConceptualClassname.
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
            // Fallback when introspection fails: the class name cut at '.' by
            // WTStringUtilities.tail, so getType never throws.
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Written first to every ObjectOutput and matched on read; any other value in a stream is
     * rejected by readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // readExternal expects this long before the superclass data, so the two writes must keep
        // this order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Hook for subclasses that need the superclass write without the stamp.
     */
    protected void super_writeExternal_ContextInstanceContextTypeLink(ObjectOutput output)
        throws IOException
    {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        // The stamp is consumed before any superclass data, mirroring writeExternal.
        long versionUid = input.readLong();
        // Both flags start false: this is not a pass-through call and nothing of the superclass
        // has been read yet.
        readVersion((ContextInstanceContextTypeLink)this, input, versionUid, false, false);
    }

    protected void super_readExternal_ContextInstanceContextTypeLink(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(input);
    }

    public void writeExternal(PersistentStoreIfc store)
        throws SQLException, DatastoreException
    {
        // This class adds no persisted fields, so storage is the superclass's alone.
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
        // Skips the superclass read when a caller has already done it, so the same bytes are not
        // read twice.
        if(!superDone)
            super.readExternal(input);
        return result;
    }

    protected boolean readVersion(ContextInstanceContextTypeLink link, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        boolean result = true;
        if(versionUid == EXTERNALIZATION_VERSION_UID)
            return readVersion2454203546147727912L(input, versionUid, superDone);
        // Reached for any stamp other than the current one.
        result = readOldVersion(input, versionUid, passThrough, superDone);
        // Runs only if readOldVersion returns normally; for PDS blob input it requests a rewrite
        // in the current format.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return result;
    }

    protected boolean super_readVersion_ContextInstanceContextTypeLink(_ContextInstanceContextTypeLink link, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        // Exposes ForeignKeyLink's readVersion to subclasses, bypassing this class's stamp check.
        return super.readVersion(link, input, versionUid, passThrough, superDone);
    }

    boolean readOldVersion(ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
        throws IOException, ClassNotFoundException
    {
        // Always throws, naming both the stream stamp and the local one.
        throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(versionUid).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
    }
}

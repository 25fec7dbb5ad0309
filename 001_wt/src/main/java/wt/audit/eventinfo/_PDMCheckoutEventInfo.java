/*
 * Holds the three audit details recorded for a PDM checkout (the source's context path, its folder
 * path and its identity message) on top of the data kept by AbstractEventInfo. Each setter runs a
 * validate method first and assigns only if no WTPropertyVetoException is thrown. The two path
 * validators check stored length against an upper limit that is read lazily from introspection
 * metadata into a static field shared by every instance. State moves two ways: an
 * ObjectOutput/ObjectInput stream prefixed by EXTERNALIZATION_VERSION_UID and dispatched on read
 * through readVersion, and named columns on PersistentStoreIfc/PersistentRetrieveIfc.
 */
package wt.audit.eventinfo;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Abstract; readExternal casts this to PDMCheckoutEventInfo, so reading from a stream only works
 * on instances of that subclass.
 */
public abstract class _PDMCheckoutEventInfo extends AbstractEventInfo implements Externalizable {

    static final long serialVersionUID = 1L;

    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";

    /**
     * Names the concrete subclass, so introspection lookups, veto messages and
     * getConceptualClassname all use PDMCheckoutEventInfo rather than this underscore class.
     */
    static final String CLASSNAME = PDMCheckoutEventInfo.class.getName();

    public static final String PDMCHECKOUT_FROM_CONTEXT_PATH = "PDMCheckoutFromContextPath";

    /**
     * Full path to the context of the checked out source
     */
    static int PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT = -1;

    String PDMCheckoutFromContextPath;

    public String getPDMCheckoutFromContextPath() {
        return PDMCheckoutFromContextPath;
    }

    /**
     * Validation runs before assignment, so if it throws, the previous path stays in place.
     */
    public void setPDMCheckoutFromContextPath(String value) throws WTPropertyVetoException {
        PDMCheckoutFromContextPathValidate(value);
        PDMCheckoutFromContextPath = value;
    }

    /**
     * The limit is cached lazily: -1, or any value below 1, means not yet loaded. The first call
     * asks WTIntrospector for the property's UpperLimit and falls back to 200 if introspection
     * fails. Because the field is static, one lookup serves every instance. A null value skips the
     * length check. Otherwise checkStoredLength decides, and on failure the veto reports the
     * smaller of the limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR, so the message
     * shows whichever bound is tighter.
     */
    void PDMCheckoutFromContextPathValidate(String value) throws WTPropertyVetoException {
        if(PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT < 1) {
            try {
                ClassInfo classinfo = WTIntrospector.getClassInfo(CLASSNAME);
                PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT =
                    (Integer) classinfo.getPropertyDescriptor("PDMCheckoutFromContextPath").getValue("UpperLimit");
            } catch(WTIntrospectionException wtintrospectionexception) {
                PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT = 200;
            }
        }
        if(value != null && !PersistenceHelper.checkStoredLength(value.toString(),
            PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT, true)) {
            // The PropertyChangeEvent carries the field's current value as old and the rejected
            // value as new; the field itself is untouched because the setter assigns only after
            // this method returns normally.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                new Object[] {
                    new PropertyDisplayName(CLASSNAME, "PDMCheckoutFromContextPath"), String.valueOf(java.lang.Math.min(
                    PDMCHECKOUT_FROM_CONTEXT_PATH_UPPER_LIMIT,
                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
                    PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                )) },
                new PropertyChangeEvent(this, "PDMCheckoutFromContextPath", PDMCheckoutFromContextPath, value));
        }
    }

    public static final String PDMCHECKOUT_FROM_FOLDER_PATH = "PDMCheckoutFromFolderPath";

    /**
     * Full path of the folder containing the checked out source
     */
    static int PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT = -1;

    String PDMCheckoutFromFolderPath;

    public String getPDMCheckoutFromFolderPath() {
        return PDMCheckoutFromFolderPath;
    }

    public void setPDMCheckoutFromFolderPath(String value) throws WTPropertyVetoException {
        PDMCheckoutFromFolderPathValidate(value);
        PDMCheckoutFromFolderPath = value;
    }

    /**
     * Same scheme as the context-path check, but the fallback limit when introspection fails is
     * 4000. For example, with introspection unavailable, a path that checkStoredLength judges too
     * long for 4000 is vetoed, and the reported maximum is min(4000, DB_MAX_SQL_STRING_SIZE /
     * DB_MAX_BYTES_PER_CHAR).
     */
    void PDMCheckoutFromFolderPathValidate(String value) throws WTPropertyVetoException {
        if(PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT < 1) {
            try {
                ClassInfo classinfo = WTIntrospector.getClassInfo(CLASSNAME);
                PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT =
                    (Integer) classinfo.getPropertyDescriptor("PDMCheckoutFromFolderPath").getValue("UpperLimit");
            } catch(WTIntrospectionException wtintrospectionexception) {
                PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT = 4000;
            }
        }
        if(value != null && !PersistenceHelper.checkStoredLength(value.toString(),
            PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                new Object[] {
                    new PropertyDisplayName(CLASSNAME, "PDMCheckoutFromFolderPath"), String.valueOf(java.lang.Math.min(
                    PDMCHECKOUT_FROM_FOLDER_PATH_UPPER_LIMIT,
                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
                    PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                )) },
                new PropertyChangeEvent(this, "PDMCheckoutFromFolderPath", PDMCheckoutFromFolderPath, value));
        }
    }

    public static final String PDMCHECKOUT_OBJECT_IDENTITY = "PDMCheckoutObjectIdentity";

    /**
     * The object identity of the source being checked out
     */
    WTMessage PDMCheckoutObjectIdentity;

    public WTMessage getPDMCheckoutObjectIdentity() {
        return PDMCheckoutObjectIdentity;
    }

    public void setPDMCheckoutObjectIdentity(WTMessage value) throws WTPropertyVetoException {
        PDMCheckoutObjectIdentityValidate(value);
        PDMCheckoutObjectIdentity = value;
    }

    /**
     * Performs no checks, so setPDMCheckoutObjectIdentity accepts any value, null included.
     */
    void PDMCheckoutObjectIdentityValidate(WTMessage value) throws WTPropertyVetoException {
    }

    @Override
    public String getConceptualClassname() {
        return CLASSNAME;
    }

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    @Override
    public String getType() {
        // Prefers the display name from class introspection; if that lookup throws, it falls back
        // to text cut from the class name by WTStringUtilities.tail at '.'.
        String s;
        try {
            s = getClassInfo().getDisplayName();
        } catch(WTIntrospectionException _ex) {
            s = WTStringUtilities.tail(getConceptualClassname(), '.');
        }
        return s;
    }

    /**
     * Written first on every stream write and compared on read; a stream carrying any other value
     * is not read by readVersion_4772934648199915908L.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -4772934648199915908L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The order here (version, superclass data, context path, folder path, identity) must
        // match readVersion_4772934648199915908L exactly, since the stream holds no field names.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(PDMCheckoutFromContextPath);
        output.writeObject(PDMCheckoutFromFolderPath);
        output.writeObject(PDMCheckoutObjectIdentity);
    }

    /**
     * Lets a subclass that overrides writeExternal still reach AbstractEventInfo's version, which
     * writes only the superclass data and none of the three fields here.
     */
    protected void super_writeExternal_PDMCheckoutEventInfo(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The version long must be consumed before readVersion so that the superclass data and
        // fields that follow line up with what writeExternal wrote.
        long version = input.readLong();
        readVersion((PDMCheckoutEventInfo) this, input, version, false,false);
    }

    protected void super_readExternal_PDMCheckoutEventInfo(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
        // Stores the same three values by column name after the superclass columns;
        // readExternal(PersistentRetrieveIfc) must read back the same names.
        super.writeExternal(store);
        store.setString("PDMCheckoutFromContextPath", PDMCheckoutFromContextPath);
        store.setString("PDMCheckoutFromFolderPath", PDMCheckoutFromFolderPath);
        store.setObject("PDMCheckoutObjectIdentity", PDMCheckoutObjectIdentity);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException {
        super.readExternal(retrieve);
        PDMCheckoutFromContextPath = retrieve.getString("PDMCheckoutFromContextPath");
        PDMCheckoutFromFolderPath = retrieve.getString("PDMCheckoutFromFolderPath");
        PDMCheckoutObjectIdentity = (WTMessage) retrieve.getObject("PDMCheckoutObjectIdentity");
    }

    /**
     * Reads superclass data unless skipSuper is set, then the three fields in write order; each
     * cast throws ClassCastException if the stream holds another type at that position.
     */
    boolean readVersion_4772934648199915908L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
        if(!skipSuper) {
            super.readExternal(input);
        }
        PDMCheckoutFromContextPath = (String) input.readObject();
        PDMCheckoutFromFolderPath = (String) input.readObject();
        PDMCheckoutObjectIdentity = (WTMessage) input.readObject();
        return true;
    }

    /**
     * Dispatches on the version read from the stream. The current UID reads the fields directly.
     * Any other version goes to readOldVersion, and if that returns and the input is a
     * PDSObjectInput, EvolvableHelper.requestRewriteOfEvolvedBlobbedObject is called before the
     * flag is returned.
     */
    protected boolean readVersion(PDMCheckoutEventInfo obj, ObjectInput input, long version, boolean skipSuper, boolean incrementCount) throws IOException, ClassNotFoundException {
        if(version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_4772934648199915908L(input, version, incrementCount);
        }
        // Any other stream version is handed to readOldVersion
        boolean flag = readOldVersion(input, version, skipSuper, incrementCount);
        if(input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return flag;
    }

    /**
     * Exposes the superclass readVersion to subclasses that replace this class's dispatch.
     */
    protected boolean super_readVersion_PDMCheckoutEventInfo(_PDMCheckoutEventInfo obj, ObjectInput input, long version, boolean skipSuper, boolean incrementCount)
        throws IOException, ClassNotFoundException {
        return super.readVersion(obj, input, version, skipSuper, incrementCount);
    }

    @Override
    boolean readOldVersion(ObjectInput input, long version, boolean skipSuper, boolean incrementCount)
        throws IOException, ClassNotFoundException {
        // Rejects a non-current version by throwing InvalidClassException naming both UIDs. For
        // example, a stream version of 5 yields "stream classdesc externalizationVersionUID=5
        // local class externalizationVersionUID=-4772934648199915908".
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}

// Stand-in for the platform's base class of persistent business objects.
package wt.fc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTStringUtilities;

public abstract class WTObject implements Persistable, Externalizable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected PersistInfo thePersistInfo = new PersistInfo();

    protected void initialize() throws WTException {
    }

    public PersistInfo getPersistInfo() {
        return thePersistInfo;
    }

    public void setPersistInfo(PersistInfo persistInfo) {
        this.thePersistInfo = persistInfo;
    }

    public String getConceptualClassname() {
        return getClass().getName();
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType() {
        return WTStringUtilities.tail(getConceptualClassname(), '.');
    }

    public String getIdentity() {
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return getType() + (oid == null ? "" : " " + oid.getId());
    }

    public void checkAttributes() throws InvalidAttributeException {
    }

    /** A copy with the same field values that is not stored yet. */
    public WTObject duplicate() throws WTException {
        try {
            WTObject copy = (WTObject) clone();
            copy.thePersistInfo = new PersistInfo();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new WTException(e);
        }
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(thePersistInfo);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readState(input);
    }

    /** Reads what writeExternal(ObjectOutput) of this class and its platform superclasses wrote. */
    void readState(ObjectInput input) throws IOException, ClassNotFoundException {
        thePersistInfo = (PersistInfo) input.readObject();
    }

    /** Reads this level's state unless a subclass has already done so. */
    protected boolean readVersion(WTObject thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        if (!superDone) {
            readState(input);
        }
        return true;
    }

    /**
     * In this stub it writes nothing, unlike the platform, where this method stores the object's
     * persistent attributes into its datastore row.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
    }

    /**
     * In this stub it reads nothing, unlike the platform, where this method fills the object's
     * persistent attributes from its datastore row.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
    }

    /** Objects with the same object identifier are equal; unsaved objects only to themselves. */
    public boolean equals(Object o) {
        return PersistenceHelper.equals(this, o);
    }

    public int hashCode() {
        return PersistenceHelper.hashCode(this);
    }

    public String toString() {
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return oid == null ? getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) : oid.toString();
    }

    public wt.identity.DisplayIdentity getDisplayIdentity() {
        return wt.identity.IdentityFactory.getDisplayIdentity(this);
    }

    public wt.util.LocalizableMessage getDisplayIdentifier() {
        return wt.identity.IdentityFactory.getDisplayIdentifier(this);
    }

    public wt.util.LocalizableMessage getDisplayType() {
        return wt.identity.IdentityFactory.getDisplayType(this);
    }
}

// Stand-in for the platform's object reference that keeps the referenced object cached.
package wt.fc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;

public class CachedObjectReference extends ObjectReference {

    private static final long serialVersionUID = 1L;

    /** Whether the attributes a subclass caches from the object are filled. */
    private boolean inflated;

    protected void initialize(Persistable object) throws WTException {
        setObject(object);
    }

    protected void initialize(ObjectReference reference) throws WTException {
        setKey(reference.getKey());
    }

    protected void initialize(ObjectIdentifier oid) throws WTException {
        setKey(oid);
    }

    public boolean isInflated() {
        return inflated;
    }

    public void setInflated(boolean inflated) {
        this.inflated = inflated;
    }

    /** Fills the cached attributes from the referenced object (see inflate(Persistable)). */
    public void inflate() {
        inflate(getObject());
        inflated = true;
    }

    /** A subclass copies the attributes it caches from the object. */
    public void inflate(Persistable object) {
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(getKey());
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readVersion(this, input, 0L, false, false);
    }

    /** Reads the object identifier written by writeExternal. */
    protected boolean readVersion(CachedObjectReference thisObject, ObjectInput input, long version, boolean superOnly,
            boolean inRevalidation) throws IOException, ClassNotFoundException {
        setKey((ObjectIdentifier) input.readObject());
        return true;
    }

    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
    }

    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
    }
}

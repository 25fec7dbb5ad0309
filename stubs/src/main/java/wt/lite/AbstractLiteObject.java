// Stand-in for the platform's lite object: a client-side copy of a persistent object, known by its object identifier and update count.
package wt.lite;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Holds an object identifier and update count, which writeExternal and readExternal write and read
 * back in that order; readVersion reads them unless superDone, ignoring its other arguments.
 * Objects without an identifier never count as the same persisted object.
 */
public abstract class AbstractLiteObject implements Externalizable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ObjectIdentifier objectID;
    private int updateCount;

    protected AbstractLiteObject() {
    }

    protected AbstractLiteObject(int updateCount, ObjectIdentifier objectID) throws WTException {
        this.updateCount = updateCount;
        this.objectID = objectID;
    }

    public ObjectIdentifier getObjectID() {
        return objectID;
    }

    public void setObjectID(ObjectIdentifier objectID) throws WTPropertyVetoException {
        this.objectID = objectID;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) throws WTPropertyVetoException {
        this.updateCount = updateCount;
    }

    /** Both stand for the same saved object. */
    public boolean isPersistedObjectEqual(AbstractLiteObject other) {
        return other != null && objectID != null && objectID.equals(other.objectID);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(objectID);
        output.writeInt(updateCount);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        objectID = (ObjectIdentifier) input.readObject();
        updateCount = input.readInt();
    }

    /** Reads this level's state unless a subclass already did. */
    protected boolean readVersion(AbstractLiteObject thisObject, ObjectInput input, long version, boolean passThrough,
            boolean superDone) throws IOException, ClassNotFoundException {
        if (!superDone) {
            objectID = (ObjectIdentifier) input.readObject();
            updateCount = input.readInt();
        }
        return true;
    }
}

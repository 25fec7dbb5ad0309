// Stand-in for the platform's persistence bookkeeping of an object: identifier, stamps, update count.
package wt.fc;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersistInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ObjectIdentifier objectIdentifier;
    private boolean persisted;
    private Timestamp createStamp;
    private Timestamp modifyStamp;
    private int updateCount;

    public static PersistInfo newPersistInfo() {
        return new PersistInfo();
    }

    /** Non-zero once the object is marked to be deleted. */
    public long getMarkForDelete() {
        return markForDelete;
    }

    public void setMarkForDelete(long markForDelete) {
        this.markForDelete = markForDelete;
    }

    private long markForDelete;

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    public void setObjectIdentifier(ObjectIdentifier objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public Timestamp getCreateStamp() {
        return createStamp;
    }

    public void setCreateStamp(Timestamp createStamp) {
        this.createStamp = createStamp;
    }

    public Timestamp getModifyStamp() {
        return modifyStamp;
    }

    public void setModifyStamp(Timestamp modifyStamp) {
        this.modifyStamp = modifyStamp;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}

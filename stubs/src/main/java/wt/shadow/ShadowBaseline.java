// Stand-in for the platform's stored shadow object: what a context registered of an object for a target (or that the object was deleted).
package wt.shadow;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;

public class ShadowBaseline extends WTObject implements ShadowObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference contextReference;
    private ObjectReference targetReference;
    private ShadowObjectRole role;
    private String classType;
    private long objectId;
    private String checksum;
    private boolean deleted;

    public ShadowContext getContext() {
        return (ShadowContext) contextReference.getObject();
    }

    void setContextReference(ObjectReference contextReference) {
        this.contextReference = contextReference;
    }

    void setTargetReference(ObjectReference targetReference) {
        this.targetReference = targetReference;
    }

    public ShadowTarget getTarget() {
        return (ShadowTarget) targetReference.getObject();
    }

    public ShadowObjectRole getRole() {
        return role;
    }

    void setRole(ShadowObjectRole role) {
        this.role = role;
    }

    public String getClassType() {
        return classType;
    }

    public long getID() {
        return objectId;
    }

    void setObject(String classType, long objectId, String checksum) {
        this.classType = classType;
        this.objectId = objectId;
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    /** Records that the object was deleted in this context. */
    public boolean isDeleted() {
        return deleted;
    }

    void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getPrimaryKey() {
        return PersistenceHelper.isPersistent(this) ? PersistenceHelper.getObjectIdentifier(this).getId() : 0;
    }

    /** The in-memory shadow object of this baseline, with its key. */
    public StandardShadowObject toShadowObject() {
        return new StandardShadowObject(classType, objectId, checksum, getPrimaryKey());
    }
}

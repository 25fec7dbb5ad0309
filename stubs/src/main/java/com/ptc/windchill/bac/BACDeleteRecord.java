// Stand-in for the platform's record, kept for business administrative change (BAC) synchronization, of an object that was deleted.
package com.ptc.windchill.bac;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

public abstract class BACDeleteRecord extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference objectRef;
    private CollectionCategory collectionCategory;
    private BACDeleteInfo bacDeleteInfo;
    private String containerPath;

    protected void initialize(ObjectReference objectRef, CollectionCategory collectionCategory, BACDeleteInfo bacDeleteInfo)
            throws WTException {
        initialize();
        this.objectRef = objectRef;
        this.collectionCategory = collectionCategory;
        this.bacDeleteInfo = bacDeleteInfo;
    }

    /** The deleted object. */
    public ObjectReference getObjectRef() {
        return objectRef;
    }

    public CollectionCategory getCollectionCategory() {
        return collectionCategory;
    }

    public BACDeleteInfo getBacDeleteInfo() {
        return bacDeleteInfo;
    }

    /** The path of the container the deleted object was in. */
    public String getContainerPath() {
        return containerPath;
    }

    public void setContainerPath(String containerPath) {
        this.containerPath = containerPath;
    }
}

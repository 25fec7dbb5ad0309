// Stand-in for the platform's record that an object of one container is shared into another container (and folder).
package wt.inf.sharing;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 * Holds a share as plain references that only the factory method sets, with no setters. The target
 * folder reference stays null when no folder is given.
 */
public class SharedContainerMap extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference sharedRef;
    private WTContainerRef sourceContainerRef;
    private WTContainerRef targetContainerRef;
    private ObjectReference targetFolderRef;

    public static SharedContainerMap newSharedContainerMap(Persistable shared, WTContainerRef source, WTContainerRef target,
            Persistable targetFolder) throws WTException {
        SharedContainerMap map = new SharedContainerMap();
        map.sharedRef = ObjectReference.newObjectReference(shared);
        map.sourceContainerRef = source;
        map.targetContainerRef = target;
        map.targetFolderRef = targetFolder == null ? null : ObjectReference.newObjectReference(targetFolder);
        return map;
    }

    public Persistable getShared() {
        return sharedRef == null ? null : sharedRef.getObject();
    }

    public WTContainerRef getSourceContainerRef() {
        return sourceContainerRef;
    }

    public WTContainerRef getTargetContainerRef() {
        return targetContainerRef;
    }

    public ObjectReference getTargetFolderRef() {
        return targetFolderRef;
    }
}

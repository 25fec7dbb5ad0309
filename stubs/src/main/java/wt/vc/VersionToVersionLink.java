// Stand-in for the platform's link class whose both roles are versions; an iterated end is held by a reference to its version.
package wt.vc;

import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public abstract class VersionToVersionLink extends ObjectToObjectLink {

    /** An iterated end is held by a reference to its version; the role is set through setRoleAObjectRef. */
    public void setRoleAObject(Persistable a) {
        setRoleAObjectRef(versionReference(a));
    }

    public void setRoleBObject(Persistable b) {
        setRoleBObjectRef(versionReference(b));
    }

    private static ObjectReference versionReference(Persistable p) {
        try {
            return p instanceof Iterated ? VersionReference.newVersionReference((Iterated) p)
                    : p == null ? null : ObjectReference.newObjectReference(p);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }
}

// Stand-in for the platform's named context (such as one delivery) in which objects are registered for a target, child of an earlier context.
package wt.shadow;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class ShadowContext extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private ObjectReference parentReference;
    private ObjectReference targetReference;
    private Enum releaseAction;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ShadowContext getParent() {
        return parentReference == null ? null : (ShadowContext) parentReference.getObject();
    }

    public void setParentReference(ObjectReference parentReference) {
        this.parentReference = parentReference;
    }

    public ShadowTarget getTarget() {
        return targetReference == null ? null : (ShadowTarget) targetReference.getObject();
    }

    public void setTargetReference(ObjectReference targetReference) {
        this.targetReference = targetReference;
    }

    public Enum getReleaseAction() {
        return releaseAction;
    }

    public void setReleaseAction(Enum releaseAction) {
        this.releaseAction = releaseAction;
    }
}

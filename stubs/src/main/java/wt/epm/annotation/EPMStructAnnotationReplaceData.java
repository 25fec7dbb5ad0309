// Stand-in for the platform's data of a replace annotation: the object that replaces the annotated one.
package wt.epm.annotation;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class EPMStructAnnotationReplaceData extends WTObject implements EPMStructureAnnotationData {

    private static final long serialVersionUID = 1L;

    private ObjectReference replaceByReference;

    public ObjectReference getReplaceByReference() {
        return replaceByReference;
    }

    public void setReplaceByReference(ObjectReference replaceByReference) {
        this.replaceByReference = replaceByReference;
    }
}

// Stand-in for the platform's annotation of an EPM structure object: its type, the annotated object and the annotation's data.
package wt.epm.annotation;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class EPMStructureAnnotation extends WTObject {

    private static final long serialVersionUID = 1L;

    private EPMStructureAnnotationType annotationType;
    private ObjectReference annotatableReference;
    private ObjectReference dataReference;

    public EPMStructureAnnotationType getAnnotationType() {
        return annotationType;
    }

    public void setAnnotationType(EPMStructureAnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    public ObjectReference getAnnotatableReference() {
        return annotatableReference;
    }

    public void setAnnotatableReference(ObjectReference annotatableReference) {
        this.annotatableReference = annotatableReference;
    }

    public ObjectReference getDataReference() {
        return dataReference;
    }

    public void setDataReference(ObjectReference dataReference) {
        this.dataReference = dataReference;
    }

    public EPMStructureAnnotationData getData() {
        return dataReference == null ? null : (EPMStructureAnnotationData) dataReference.getObject();
    }
}

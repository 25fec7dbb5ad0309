// Stand-in for the platform's data of a structure annotation (what the annotation adds or replaces).
package wt.epm.annotation;

import wt.fc.Persistable;

public interface EPMStructureAnnotationData extends Persistable {
}

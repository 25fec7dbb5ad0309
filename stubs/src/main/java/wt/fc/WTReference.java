// Stand-in for the platform's interface of a reference to a persistent object.
package wt.fc;

import wt.util.WTException;

public interface WTReference {

    Persistable getObject();

    Object getKey();

    Class getReferencedClass();
}

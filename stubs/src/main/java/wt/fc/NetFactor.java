// Stand-in for the platform's interface of an object that knows its conceptual class and its introspection data.
package wt.fc;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;

public interface NetFactor {

    String getConceptualClassname();

    ClassInfo getClassInfo() throws WTIntrospectionException;
}

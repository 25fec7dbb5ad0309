// Stand-in for the platform's helpers over the database description of classes.
package wt.pds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

public final class DatabaseInfoUtilities {

    private DatabaseInfoUtilities() {
    }

    /** The class and its descendants that have a table (concrete persistable classes). */
    public static Collection getValidSubClassInfos(Class type) throws WTException {
        List<ClassInfo> found = new ArrayList<>();
        ClassInfo self = WTIntrospector.getClassInfo(type);
        if (self.getDatabaseInfo() != null) {
            found.add(self);
        }
        for (ClassInfo c : self.getDescendentInfos()) {
            if (c.getDatabaseInfo() != null) {
                found.add(c);
            }
        }
        return found;
    }

    public static Collection getValidSubClassInfos(String classname) throws WTException {
        return getValidSubClassInfos(WTIntrospector.getClassInfo(classname).getBusinessClass());
    }
}

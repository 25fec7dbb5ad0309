// Stand-in for the platform's introspection data of a class, read from the class by reflection.
package wt.introspection;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import wt.fc.EnumeratedType;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTStringUtilities;

public class ClassInfo {

    private final Class businessClass;

    ClassInfo(Class businessClass) {
        this.businessClass = businessClass;
    }

    public Class getBusinessClass() {
        return businessClass;
    }

    public String getClassname() {
        return businessClass.getName();
    }

    public String getDisplayName() {
        return WTStringUtilities.tail(businessClass.getName(), '.');
    }

    public String getDisplayName(java.util.Locale locale) {
        return getDisplayName();
    }

    /** The descriptor of the property with its getter as read method. */
    public PropertyDescriptor getReadPropertyDescriptor(String property) throws WTIntrospectionException {
        String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : businessClass.getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equals("get" + cap) || m.getName().equals("is" + cap))) {
                try {
                    return new PropertyDescriptor(property, m, null);
                } catch (IntrospectionException e) {
                    throw new WTIntrospectionException(e);
                }
            }
        }
        throw new WTIntrospectionException("No property " + property + " on " + businessClass.getName());
    }

    public boolean isConcrete() {
        return !businessClass.isInterface() && !Modifier.isAbstract(businessClass.getModifiers());
    }

    public boolean isPersistable() {
        return Persistable.class.isAssignableFrom(businessClass);
    }

    /** A concrete persistable class has a table. */
    public DatabaseInfo getDatabaseInfo() {
        return isConcrete() && isPersistable() ? new DatabaseInfo(new BaseTableInfo(this)) : null;
    }

    /** The infos of the classes on the class path that extend or implement this one. */
    public ClassInfo[] getDescendentInfos() throws WTIntrospectionException {
        List<ClassInfo> found = new ArrayList<>();
        for (Class c : WTIntrospector.projectClasses()) {
            if (c != businessClass && businessClass.isAssignableFrom(c)) {
                found.add(WTIntrospector.getClassInfo(c));
            }
        }
        return found.toArray(new ClassInfo[0]);
    }

    /** The role of that name this class reaches (e.g. "master"), with the class its getter returns. */
    public RoleDescriptor getOtherSideRole(String role) throws WTIntrospectionException {
        Class type = getterType(businessClass, role);
        if (type == null) {
            throw new WTIntrospectionException("No role " + role + " on " + businessClass.getName());
        }
        return new RoleDescriptor(role, type);
    }

    /** The most specific return type of the public getter of the property, or null. */
    static Class getterType(Class c, String property) {
        String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Class best = null;
        for (Method m : c.getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equals("get" + cap) || m.getName().equals("is" + cap))
                    && (best == null || best.isAssignableFrom(m.getReturnType()))) {
                best = m.getReturnType();
            }
        }
        return best;
    }

    /** The upper limit the generation annotations record for a property, or -1. */
    private int upperLimit(String property) {
        for (Class k = businessClass; k != null; k = k.getSuperclass()) {
            Annotation a = WTIntrospector.generation(k, null);
            Object props = a == null ? null : WTIntrospector.value(a, "properties");
            if (props instanceof Annotation[]) {
                for (Annotation p : (Annotation[]) props) {
                    if (property.equals(WTIntrospector.value(p, "name"))) {
                        Object c = WTIntrospector.value(p, "constraints");
                        if (c instanceof Annotation[]) {
                            c = ((Annotation[]) c).length == 0 ? null : ((Annotation[]) c)[0];
                        }
                        Object limit = c == null ? null : WTIntrospector.value((Annotation) c, "upperLimit");
                        return limit == null ? -1 : (Integer) limit;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The property's descriptor; "UpperLimit" holds the limit recorded for it, or for a string
     * property without one the characters a column can hold.
     */
    public PropertyDescriptor getPropertyDescriptor(String property) throws WTIntrospectionException {
        Class type = getterType(businessClass, property);
        if (type == null) {
            throw new WTIntrospectionException("No property " + property + " on " + businessClass.getName());
        }
        try {
            PropertyDescriptor d = new PropertyDescriptor(property, null, null);
            int limit = upperLimit(property);
            if (limit < 1 && type == String.class) {
                limit = PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR;
            }
            if (limit > 0) {
                d.setValue("UpperLimit", limit);
            }
            return d;
        } catch (IntrospectionException e) {
            throw new WTIntrospectionException(e);
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        List<PropertyDescriptor> all = new ArrayList<>();
        for (Method m : businessClass.getMethods()) {
            String n = m.getName();
            if (m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class && n.length() > 3 && n.startsWith("get")) {
                try {
                    all.add(getPropertyDescriptor(Character.toLowerCase(n.charAt(3)) + n.substring(4)));
                } catch (WTIntrospectionException e) {
                    // not a property
                }
            }
        }
        return all.toArray(new PropertyDescriptor[0]);
    }

    /** The value of the enumerated type the property holds, read through the type's static to&lt;Type&gt;(String); null if none. */
    public static EnumeratedType getConstrainedEnum(Class c, String property, String value) {
        Class type = getterType(c, property);
        if (type == null || !EnumeratedType.class.isAssignableFrom(type)) {
            return null;
        }
        try {
            return (EnumeratedType) type.getMethod("to" + type.getSimpleName(), String.class).invoke(null, value);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

// Stand-in for the platform's generated superclass of AccessPermission (what the annotation processor writes for 001_wt's classes).
package wt.access;

@SuppressWarnings("all")
public abstract class _AccessPermission extends wt.fc.EnumeratedType {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.access.accessResource";
    static final String CLASSNAME = AccessPermission.class.getName();
    static final String CLASS_RESOURCE = "wt.access.AccessPermissionRB";
    private static volatile wt.fc.EnumeratedType[] valueSet;
    static java.util.Hashtable localeSets = new java.util.Hashtable();

    static wt.fc.EnumeratedType[] _valueSet() {
        if (valueSet == null)
            synchronized (_AccessPermission.class) {
                if (valueSet == null)
                    try {
                        valueSet = initializeLocaleSet(null);
                    } catch (Throwable t) {
                        throw new ExceptionInInitializerError(t);
                    }
            }
        return valueSet;
    }

    public static AccessPermission newAccessPermission(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new AccessPermission();
    }

    public static AccessPermission toAccessPermission(String value) throws wt.util.WTInvalidParameterException {
        return (AccessPermission) toEnumeratedType(value, _valueSet());
    }

    public static AccessPermission getAccessPermissionDefault() {
        return (AccessPermission) defaultEnumeratedType(_valueSet());
    }

    public static AccessPermission[] getAccessPermissionSet() {
        AccessPermission[] values = new AccessPermission[_valueSet().length];
        System.arraycopy(valueSet, 0, values, 0, valueSet.length);
        return values;
    }

    public wt.fc.EnumeratedType[] getValueSet() {
        return getAccessPermissionSet();
    }

    protected wt.fc.EnumeratedType[] valueSet() {
        return _valueSet();
    }

    protected wt.fc.EnumeratedType[] getLocaleSet(java.util.Locale locale) {
        wt.fc.EnumeratedType[] types = (wt.fc.EnumeratedType[]) localeSets.get(locale);
        if (types == null) {
            try {
                types = initializeLocaleSet(locale);
            } catch (Throwable t) {
                throw new ExceptionInInitializerError(t);
            }
            localeSets.put(locale, types);
        }
        return types;
    }

    static wt.fc.EnumeratedType[] initializeLocaleSet(java.util.Locale locale) throws Throwable {
        java.lang.reflect.Method factory = AccessPermission.class.getMethod("newAccessPermission", new Class[] { Integer.TYPE });
        return instantiateSet(factory, CLASS_RESOURCE, locale);
    }
}

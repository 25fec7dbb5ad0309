/*
 * Static helpers that turn a class-name column and a numeric id column into identifiers, and that
 * read a named property from a persistable through introspection.
 */
package wt.epm.navigator.selectitem;

import java.lang.reflect.InvocationTargetException;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.vc.VersionForeignKey;

class SelectItemHelper
{
	public static ObjectIdentifier constructObjectIdentifier(String classname, Number objectId) throws WTException {

	    // A null or zero id gives null instead of an identifier. An unknown class name is wrapped
	    // in a WTException.
	    if (null != objectId && 0L != objectId.longValue()) {
            try {
                return ObjectIdentifier.newObjectIdentifier(Class.forName(classname), objectId.longValue());
            } catch (ClassNotFoundException e) {
                throw new WTException(e);
            }
        }

        return null;
    }

	public static VersionForeignKey constructVersionForeignKey(String classname, Number versionId) throws WTException
    {
        // Same rules as for object ids: null or zero gives null, and a missing class becomes a
        // WTException.
        if (null != versionId && 0L != versionId.longValue()) {
            try {
                return VersionForeignKey.newVersionForeignKey(Class.forName(classname), versionId.longValue());
            } catch (ClassNotFoundException e) {
                throw new WTException(e);
            }
        }

		return null;
	}
	
	public static Object extractFrom(Persistable persistable, String propName)
			throws WTException {
		try {
			// Looks up the property's read method for the runtime class and invokes it. Reflection
			// failures are rethrown as WTException.
			return WTIntrospector.getClassInfo(persistable.getClass())
					.getReadPropertyDescriptor(propName).getReadMethod()
					.invoke(persistable);
		} catch (IllegalArgumentException e) {
			throw new WTException(e);
		} catch (IllegalAccessException e) {
			throw new WTException(e);
		} catch (InvocationTargetException e) {
			throw new WTException(e);
		}
	}
}

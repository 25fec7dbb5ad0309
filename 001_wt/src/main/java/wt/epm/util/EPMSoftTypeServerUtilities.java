package wt.epm.util;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

import wt.type.TypeDefinitionReference;

/**
 * Reads the soft type schema of CAD types.
 */
public class EPMSoftTypeServerUtilities {

	/** The attributes the soft type defines; the platform stand-in defines no soft type schema, so none. */
	public static AttributeTypeIdentifier[] getSoftSchemaAttributes(TypeDefinitionReference type) {
		return new AttributeTypeIdentifier[0];
	}

	/** Objects without a type get the type of their class. */
	public static void setDefaultTypeDefAndValidate(wt.fc.collections.WTCollection objects) throws wt.util.WTException {
		for (java.util.Iterator i = objects.persistableIterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof wt.type.Typed && ((wt.type.Typed) o).getTypeDefinitionReference() == null) {
				try {
					((wt.type.Typed) o).setTypeDefinitionReference(wt.type.TypedUtility.getTypeDefinitionReference(o.getClass().getName()));
				} catch (wt.util.WTPropertyVetoException e) {
					throw new wt.util.WTException(e);
				}
			}
		}
	}

	/** An object checked in must have a type. */
	public static void validateOnCheckin(wt.fc.collections.WTCollection objects) throws wt.util.WTException {
		for (java.util.Iterator i = objects.persistableIterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof wt.type.Typed && ((wt.type.Typed) o).getTypeDefinitionReference() == null) {
				throw new wt.util.WTException("wt.epm.util.EPMResource", "NO_TYPE", new Object[] { String.valueOf(o) });
			}
		}
	}

	/** The names of the file-based attributes of the type; the stand-in's soft types define none. */
	public static java.util.Set<String> getFileBasedAttributes(TypeDefinitionReference type) {
		return new java.util.HashSet<String>();
	}

	/** The external name (hid) of the attribute. */
	public static String getExternalHid(AttributeTypeIdentifier attribute) {
		return String.valueOf(attribute);
	}
}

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

	/** The external name (hid) of the attribute. */
	public static String getExternalHid(AttributeTypeIdentifier attribute) {
		return String.valueOf(attribute);
	}
}

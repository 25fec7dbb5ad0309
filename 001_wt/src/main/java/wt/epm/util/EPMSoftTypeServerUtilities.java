package wt.epm.util;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

import wt.type.TypeDefinitionReference;

/**
 * Reads the soft type schema of CAD types.
 */
public class EPMSoftTypeServerUtilities {

	/** The tree of stored type definitions. */
	public static final com.ptc.core.meta.server.TypeModel TYPE_MODEL = new com.ptc.core.meta.server.TypeModel();

	public static final com.ptc.core.meta.type.mgmt.server.impl.TypeDefinitionCacheFactory TYPEDEF_CACHE_FACTORY = new com.ptc.core.meta.type.mgmt.server.impl.TypeDefinitionCacheFactory();

	/** The view of the type, or null when no type definition of it is stored. */
	public static com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView getTypeDefinition(TypeDefinitionReference type) throws wt.util.WTException {
		return TYPEDEF_CACHE_FACTORY.getTypeDefinitionCache().getTypeDefinition(type.getKey().getBranchId());
	}

	/** The views of the types below the type, and of the type itself first when includeSelf. */
	public static com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView[] getTypeDefinitions(TypeDefinitionReference type, boolean includeSelf) throws wt.util.WTException {
		return TYPEDEF_CACHE_FACTORY.getTypeDefinitionCache().getDescendants(type.getKey().getBranchId(), includeSelf);
	}

	/** The attributes the soft type defines: those added to its stored type definition (kept there by name with their defaults). */
	public static AttributeTypeIdentifier[] getSoftSchemaAttributes(TypeDefinitionReference type) throws wt.util.WTException {
		java.util.List<AttributeTypeIdentifier> attributes = new java.util.ArrayList<AttributeTypeIdentifier>();
		for (com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition definition : com.ptc.core.meta.type.mgmt.server.impl.StandardTypeDefinitionCache.stored()) {
			if (type != null && definition.getMaster() instanceof com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster
					&& type.getTypename().equals(((com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster) definition.getMaster()).getIntHid())) {
				for (String name : definition.getAttributeDefaults().keySet()) {
					attributes.add(new com.ptc.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier(name, type));
				}
			}
		}
		return attributes.toArray(new AttributeTypeIdentifier[0]);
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
	public static void validateOnCheckin(wt.fc.collections.WTCollection objects) throws wt.util.WTException, wt.util.WTPropertyVetoException {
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

	/** The external name of the type ("WCTYPE|" and its name). */
	public static String getExternalHid(com.ptc.core.meta.common.TypeIdentifier type) {
		return wt.type.TypedUtility.EXTERNAL_PREFIX + type;
	}

	/** The type of the external name, or of the type name. */
	public static TypeDefinitionReference getTypeDefinitionReference(String externalHid) {
		String name = externalHid.startsWith(wt.type.TypedUtility.EXTERNAL_PREFIX)
				? externalHid.substring(wt.type.TypedUtility.EXTERNAL_PREFIX.length()) : externalHid;
		return wt.type.TypedUtility.getTypeDefinitionReference(name);
	}

	public static boolean sameTypeDefinition(TypeDefinitionReference first, TypeDefinitionReference second) {
		return first == null ? second == null : first.equals(second);
	}

	/** The attributes of the type's soft schema. */
	public static java.util.Collection<AttributeTypeIdentifier> getIBAsOnType(TypeDefinitionReference type) throws wt.util.WTException {
		return java.util.Arrays.asList(getSoftSchemaAttributes(type));
	}

	/** The names of the type's attributes that are not file-based (kept when an upload omits them). */
	public static java.util.Set<String> getNonFileBasedAttributes(TypeDefinitionReference type) throws wt.util.WTException {
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (AttributeTypeIdentifier attribute : getSoftSchemaAttributes(type)) {
			names.add(getExternalHid(attribute));
		}
		names.removeAll(getFileBasedAttributes(type));
		return names;
	}

	/** The external name (hid) of the attribute. */
	public static String getExternalHid(AttributeTypeIdentifier attribute) {
		return attribute.getAttributeName();
	}
}

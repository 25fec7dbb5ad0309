package wt.change2;

/**
 * Accessor and mutator methods for the type info of a
 * ChangeRequest2Resource.
 */
public interface _ChangeRequest2ResourceTypeInterface {
	/**
	 * Name of the type info attribute.
	 */
	public static final String TYPE_INFO_CHANGE_REQUEST2_RESOURCE = "typeInfoChangeRequest2Resource";

	/**
	 * typeInfoChangeRequest2Resource accessor.
	 */
	public ChangeRequest2ResourceTypeInfo getTypeInfoChangeRequest2Resource ();

	/**
	 * typeInfoChangeRequest2Resource mutator.
	 */
	public void setTypeInfoChangeRequest2Resource (ChangeRequest2ResourceTypeInfo typeinfo);

}

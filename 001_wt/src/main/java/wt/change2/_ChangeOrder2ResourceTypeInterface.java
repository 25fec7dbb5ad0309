/*
 * Declares the getter, the setter and the property name for the type info of a change order
 * resource.
 */
package wt.change2;

public interface _ChangeOrder2ResourceTypeInterface {
	public ChangeOrder2ResourceTypeInfo getTypeInfoChangeOrder2Resource() ;
	public void setTypeInfoChangeOrder2Resource(ChangeOrder2ResourceTypeInfo newTypeInfoChangeOrder2Resource) ;
	public static final String TYPE_INFO_CHANGE_ORDER2_RESOURCE = "typeInfoChangeOrder2Resource";
}

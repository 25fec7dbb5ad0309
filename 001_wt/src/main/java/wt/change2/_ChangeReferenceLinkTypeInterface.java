/*
 * Names the type-info attribute of a change reference link and declares its getter and setter.
 */
package wt.change2;

public interface _ChangeReferenceLinkTypeInterface {
	public static final String TYPE_INFO_CHANGE_REFERENCE_LINK = "typeInfoChangeReferenceLink";
	
	public ChangeReferenceLinkTypeInfo getTypeInfoChangeReferenceLink();
    public void setTypeInfoChangeReferenceLink(ChangeReferenceLinkTypeInfo baseValue);
}

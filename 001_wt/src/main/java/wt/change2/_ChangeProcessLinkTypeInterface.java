package wt.change2;

/**
 * Accessors for the type info of a ChangeProcessLink.
 **/
public interface _ChangeProcessLinkTypeInterface {

    public ChangeProcessLinkTypeInfo getTypeInfoChangeProcessLink();

    public void setTypeInfoChangeProcessLink(ChangeProcessLinkTypeInfo typeInfoChangeProcessLink);

    /**
     * Column name under which _ChangeProcessLink stores and retrieves its type info.
     */
    public static final String TYPE_INFO_CHANGE_PROCESS_LINK = "typeInfoChangeProcessLink";
}

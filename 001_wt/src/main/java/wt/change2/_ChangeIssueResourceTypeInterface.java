/*
 * Declares the accessor pair and property-name constant for a ChangeIssueResourceTypeInfo
 * property.
 */
package wt.change2;

public interface _ChangeIssueResourceTypeInterface {

    public static final String TYPE_INFO_CHANGE_ISSUE_RESOURCE = "typeInfoChangeIssueResource";

    public ChangeIssueResourceTypeInfo getTypeInfoChangeIssueResource();

    public void setTypeInfoChangeIssueResource(ChangeIssueResourceTypeInfo _typeInfoChangeIssueResource);


}

package wt.change2;

/**
 * Every implementer carries a typeInfoWTChangeIssue, preset to a new WTChangeIssueTypeInfo, that holds its soft type
 * information.
 */
public interface WTChangeIssueTypeInterface {

	public WTChangeIssueTypeInfo getTypeInfoWTChangeIssue();

	public void setTypeInfoWTChangeIssue(WTChangeIssueTypeInfo typeInfo);
}

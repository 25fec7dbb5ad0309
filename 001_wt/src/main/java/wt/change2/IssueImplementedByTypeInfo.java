package wt.change2;

/**
 * Soft type information of IssueImplementedBy. It holds no fields of its own.
 */
public class IssueImplementedByTypeInfo extends _IssueImplementedByTypeInfo {
	static final long serialVersionUID = 1;
}

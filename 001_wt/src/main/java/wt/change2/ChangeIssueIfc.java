package wt.change2;

/**
 * A change issue (problem report), versioned or resource.
 */
public interface ChangeIssueIfc extends ChangeItemIfc {
}

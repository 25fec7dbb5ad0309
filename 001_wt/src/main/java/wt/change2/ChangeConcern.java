package wt.change2;

/**
 * Abstract change issue that raises a concern; WTChangeIssue is its concrete form.
 */
public abstract class ChangeConcern extends ChangeIssue {
    static final long serialVersionUID = 1;
}

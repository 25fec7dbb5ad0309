package wt.change2;

/**
 * Link between a change activity and the change issue it implements.
 */
public interface IssueImplementedByIfc extends wt.fc.BinaryLink {
}

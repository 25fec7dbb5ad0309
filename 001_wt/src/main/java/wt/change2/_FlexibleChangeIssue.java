package wt.change2;

/**
 *<br>Interface Name:   _FlexibleChangeIssue
 */
public interface _FlexibleChangeIssue extends FlexibleChangeItem
{
}

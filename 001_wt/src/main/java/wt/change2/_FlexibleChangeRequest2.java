/*
 * Declares an interface with no members of its own, extending FlexibleChangeItem.
 */
package wt.change2;

public interface _FlexibleChangeRequest2 extends FlexibleChangeItem  {
}

package wt.change2;

/**
 * A versioned change item, the common type of issues, requests, orders, activities and reviews.
 */
public interface ChangeItem extends ChangeItemIfc, wt.fc.Persistable {
}

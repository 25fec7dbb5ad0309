package wt.change2;

/**
 * A change order (change notice), versioned or resource.
 */
public interface ChangeOrderIfc extends ChangeItemIfc {
}

package wt.change2;

/**
 * A change activity (change task).
 */
public interface ChangeActivityIfc extends ChangeItemIfc {
}

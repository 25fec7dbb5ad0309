package wt.change2;

/**
 * A change link that is shown with the change objects it joins.
 */
public interface ChangeLinkViewable extends wt.fc.Persistable {
}

package wt.change2;

/**
 * Any change object: a versioned change item or a change item resource.
 */
public interface ChangeItemIfc extends wt.fc.Persistable {
}

package wt.change2;

/**
 * An object that change objects may affect or result in.
 */
public interface ChangeableIfc extends wt.fc.Persistable {
}

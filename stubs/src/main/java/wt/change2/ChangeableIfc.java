// Kept in stubs, not 001_wt, because the platform's part and document stand-ins implement it.
package wt.change2;

/**
 * An object that change objects may affect or result in.
 */
public interface ChangeableIfc extends wt.fc.Persistable {
}

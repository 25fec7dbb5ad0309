// Kept in stubs, not 001_wt, because the platform's document stand-in implements it.
package wt.change2;

/**
 * An object (for example a document) that can be attached to a change item as supporting data.
 */
public interface SupportingMaterial extends wt.fc.Persistable {
}

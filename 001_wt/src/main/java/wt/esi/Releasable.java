package wt.esi;

/**
 * An object that can be released to an ERP system.
 */
public interface Releasable extends wt.fc.Persistable {
}

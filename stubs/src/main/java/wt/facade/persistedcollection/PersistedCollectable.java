// Stand-in for the platform's interface of objects that can be members of persisted collections.
package wt.facade.persistedcollection;

public interface PersistedCollectable extends wt.fc.Persistable {
}

// Stand-in for the platform's interface of objects that can be archived and restored.
package wt.fc.archive;

public interface Archiveable extends wt.fc.Persistable {
}

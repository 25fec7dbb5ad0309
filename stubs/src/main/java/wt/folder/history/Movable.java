// Stand-in for the platform's interface of foldered objects that can be moved between folders.
package wt.folder.history;

public interface Movable extends wt.fc.Persistable {
}

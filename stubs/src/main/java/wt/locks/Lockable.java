// Stand-in for the platform's interface of objects that can be locked.
package wt.locks;

public interface Lockable extends wt.fc.Persistable {
}

// Stand-in for the platform's interface of objects indexed for full-text search.
package wt.index;

public interface Indexable extends wt.fc.Persistable {
}

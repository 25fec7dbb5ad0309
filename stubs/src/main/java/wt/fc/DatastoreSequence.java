// Stand-in for the platform's marker of a class that names a datastore sequence.
package wt.fc;

public interface DatastoreSequence {
}

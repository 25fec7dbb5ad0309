// Stand-in for the platform's sequence that numbers the marks put on objects to be deleted.
package wt.fc.delete;

import wt.fc.DatastoreSequence;

public class MarkforDeleteSeq implements DatastoreSequence {
}

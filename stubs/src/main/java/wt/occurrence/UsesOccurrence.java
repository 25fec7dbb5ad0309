// Stand-in for the platform's uses occurrence: one named instance of a usage link.
package wt.occurrence;

import wt.fc.Persistable;

public interface UsesOccurrence extends Persistable {
}

// Stand-in for the platform's role of an object (a part) in whose structure uses occurrences are defined.
package wt.occurrence;

import wt.fc.Persistable;

public interface UsesOccurrenceContext extends Persistable {
}

// Stand-in for the platform's context in which path occurrences of a structure are named (such as a configuration or product instance).
package wt.occurrence;

import wt.fc.Persistable;

public interface PathOccurrenceContext extends Persistable {
}

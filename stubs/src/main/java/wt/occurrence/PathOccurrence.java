// Stand-in for the platform's occurrence of a usage along a path of a product structure.
package wt.occurrence;

import wt.fc.Persistable;

public interface PathOccurrence extends Persistable {
}

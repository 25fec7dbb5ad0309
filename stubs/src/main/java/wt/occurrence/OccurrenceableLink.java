// Stand-in for the platform's role of a usage link whose uses can be split into named occurrences.
package wt.occurrence;

import wt.fc.BinaryLink;

public interface OccurrenceableLink extends BinaryLink {
}

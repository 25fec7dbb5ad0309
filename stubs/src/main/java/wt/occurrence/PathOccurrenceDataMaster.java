// Stand-in for the platform's master of data recorded for a path occurrence.
package wt.occurrence;

import wt.vc.Mastered;

public interface PathOccurrenceDataMaster extends Mastered {
}

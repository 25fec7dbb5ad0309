// Stand-in for the platform's finder of the structure paths (occurrences) of a navigated structure.
package wt.navigation;

import java.util.List;
import wt.occurrence.PathToOccurrence;
import wt.util.WTException;

public interface PathFinder {

    /** The paths whose occurrence ids are the given sequence (or end with it when partial matches are allowed). */
    List getPathToOccurrenceByOccurrenceIdentifier(String[] occurrenceIds, boolean partial) throws WTException;

    /** The navigation unit that holds the path. */
    NavigationUnit getNavigationUnitByPathToOccurrence(PathToOccurrence path) throws WTException;
}

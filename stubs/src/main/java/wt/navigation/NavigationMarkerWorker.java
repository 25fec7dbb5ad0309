// Stand-in for the platform's worker that marks (tags) the objects of navigation units.
package wt.navigation;

import java.util.Collection;
import wt.util.WTException;

public interface NavigationMarkerWorker {

    <T extends NavigationUnit> void mark(Collection<T> units, NavigationMarkerCache cache) throws WTException;

    NavigationMarkerCache newMarkerCache();
}

// Stand-in for the platform's updater of the tags and filtered status of a path or root.
package wt.navigation;

import wt.fc.Persistable;
import wt.occurrence.PathToOccurrence;

public interface UpdatePathTag extends NavigationTag {

    void update(PathToOccurrence path, NavigationUnit unit);

    void updateRoot(Persistable root, NavigationUnit unit);
}

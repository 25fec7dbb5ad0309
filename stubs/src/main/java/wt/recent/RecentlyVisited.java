// Stand-in for the platform's interface of objects kept in a user's recently visited list.
package wt.recent;

import wt.fc.Persistable;

public interface RecentlyVisited extends Persistable {
}

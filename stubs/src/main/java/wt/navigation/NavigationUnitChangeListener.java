// Stand-in for the platform's listener told when a marker changes an object of a navigation unit.
package wt.navigation;

import wt.util.WTException;

public interface NavigationUnitChangeListener {

    void navigationUnitChanged(Object changedObject, NavigationUnit unit) throws WTException;
}

// Stand-in for the platform's handler that tags the objects of navigation units for a rule.
package wt.navigation;

import wt.util.WTException;

public interface TagHandler {

    void setTag(NavigationUnit unit, Object object, PathFinder pathFinder, RuleInfo ruleInfo) throws WTException;
}

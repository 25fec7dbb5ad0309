// Stand-in for the platform's persistent navigation filter: the base of each kind of structure filter.
package wt.filter;

import wt.fc.WTObject;
import wt.util.WTException;

public abstract class NavigationFilter2 extends WTObject {
    private static final long serialVersionUID = 1L;

    /** Sets up a new filter. */
    protected void initialize() throws WTException {
    }
}

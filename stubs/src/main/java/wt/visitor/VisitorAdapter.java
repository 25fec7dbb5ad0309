// Stand-in for the platform's base of structure navigation visitors: told of each object reached, it says whether to go on below it.
package wt.visitor;

import wt.fc.Link;
import wt.fc.Persistable;
import wt.util.WTException;

public abstract class VisitorAdapter {

    /** obj was reached from parent through link at level; by default navigation goes on below objects not seen before. */
    public boolean visit(Persistable parent, Link link, Persistable obj, int level, boolean previouslySeen) throws WTException {
        return !previouslySeen;
    }
}

// Stand-in for the platform's lite object that is deep-cloned and updated from another of its class.
package wt.lite;

import wt.util.WTException;

public interface CloneUpdateable {

    Object clone();

    void update(CloneUpdateable src) throws WTException;
}

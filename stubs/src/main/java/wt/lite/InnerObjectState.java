// Stand-in for the platform's editing state of an object held inside a lite object: 4 fresh, 3 new, 2 deleted, 1 changed, 0 unchanged; a key tells unsaved ones apart.
package wt.lite;

import wt.util.WTPropertyVetoException;

public interface InnerObjectState {

    int getState();

    void setState(int state) throws WTPropertyVetoException;

    int getKey();

    void setKey(int key) throws WTPropertyVetoException;
}

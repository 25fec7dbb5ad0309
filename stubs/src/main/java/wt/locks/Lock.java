// Stand-in for the platform's lock information of a lockable object.
package wt.locks;

import java.io.Serializable;

public class Lock implements Serializable {

    private static final long serialVersionUID = 1L;
}

// Stand-in for the platform's group of effectivity statements recorded for one target object.
package wt.eff;

import java.io.Serializable;

public class EffGroup implements Serializable {
    private static final long serialVersionUID = 1;

    private Object target;

    /** The object the effectivity applies to. */
    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}

// Stand-in for the platform's reference to the life cycle template an object follows.
package wt.lifecycle;

import java.io.Serializable;

public class LifeCycleTemplateReference implements Serializable {
    private static final long serialVersionUID = 1;

    private final String name;
    private final boolean basic;

    public LifeCycleTemplateReference(String name, boolean basic) {
        this.name = name;
        this.basic = basic;
    }

    public String getName() {
        return name;
    }

    /** A basic life cycle has states but no gates or workflows. */
    public boolean isBasic() {
        return basic;
    }
}

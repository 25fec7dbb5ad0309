// Stand-in for the platform's ownership record of an object.
package wt.ownership;

import java.io.Serializable;

public class Ownership implements Serializable {
    private static final long serialVersionUID = 1;

    private wt.org.WTPrincipalReference owner;

    public wt.org.WTPrincipalReference getOwner() {
        return owner;
    }

    public void setOwner(wt.org.WTPrincipalReference owner) {
        this.owner = owner;
    }
}

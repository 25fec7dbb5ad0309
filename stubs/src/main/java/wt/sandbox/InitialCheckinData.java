// Stand-in for the platform's data of an object checked in from a sandbox for the first time: the CAD name it takes.
package wt.sandbox;

import java.io.Serializable;

public class InitialCheckinData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String cadName;

    public InitialCheckinData(String cadName) {
        this.cadName = cadName;
    }

    public String getCadName() {
        return cadName;
    }
}

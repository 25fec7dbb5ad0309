// Stand-in for the platform's persistent record of one data maintenance run, identified by its name.
package wt.dataops;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

public abstract class DataMaintRecord extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }
}

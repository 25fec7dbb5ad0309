// Stand-in for the platform's named criteria that collect objects for a data operation (a replication rule is one), with the vaults it targets.
package wt.dataops.objectcol;

import java.util.ArrayList;
import java.util.List;

import wt.fc.WTObject;

public class CollectionCriteria extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private final List<Object> targetVaults = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The vaults the criteria's objects go to; kept in the criteria. */
    public List<Object> getTargetVaults() {
        return targetVaults;
    }

    public String toString() {
        return name;
    }
}

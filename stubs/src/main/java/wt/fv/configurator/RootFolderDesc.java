// Stand-in for the platform's description of a replica site's root folder, sent to the replica.
package wt.fv.configurator;

import java.io.Serializable;

public class RootFolderDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mountType;

    public RootFolderDesc(String mountType) {
        this.mountType = mountType;
    }

    public String getMountType() {
        return mountType;
    }
}

// Stand-in for the platform's description of a replica site's folder, with its root folder's description (null for none).
package wt.fv.configurator;

import java.io.Serializable;

public class FolderDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final RootFolderDesc rootFolderDesc;

    public FolderDesc(String name, RootFolderDesc rootFolderDesc) {
        this.name = name;
        this.rootFolderDesc = rootFolderDesc;
    }

    public String getName() {
        return name;
    }

    public RootFolderDesc getRootFolderDesc() {
        return rootFolderDesc;
    }
}

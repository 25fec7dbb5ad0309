// Stand-in for the platform's folder of a replica site's vault.
package wt.fv.master;

import wt.fv.FileFolder;

public class ReplicaFolder extends FileFolder {

    private static final long serialVersionUID = 1L;
}

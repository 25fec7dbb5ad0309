// Stand-in for the platform's persistent vault at a replica site.
package wt.fv.master;

import wt.fc.WTObject;

public class ReplicaVault extends WTObject {

    private static final long serialVersionUID = 1L;
}

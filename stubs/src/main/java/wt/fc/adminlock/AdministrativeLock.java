// Stand-in for the platform's administrative lock kept on an object.
package wt.fc.adminlock;

import java.io.Serializable;

public class AdministrativeLock implements Serializable {
    private static final long serialVersionUID = 1;
}

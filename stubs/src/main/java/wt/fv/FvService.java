// Stand-in for the platform's file vault service.
package wt.fv;

import wt.util.WTException;

public interface FvService {

    /** The mount type of the folder's content: that of its root mounts, else the default. */
    String getMountType(FileFolder folder) throws WTException;
}

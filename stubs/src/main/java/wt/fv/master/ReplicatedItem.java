// Stand-in for the platform's copy of a stored item kept in a replica folder.
package wt.fv.master;

import wt.fv.StoredItem;

public class ReplicatedItem extends StoredItem {

    private static final long serialVersionUID = 1L;
}

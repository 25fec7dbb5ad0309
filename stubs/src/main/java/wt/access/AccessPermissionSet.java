// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import wt.fc.EnumeratedTypeComparator;

/**
 * A set of access permissions kept as a bit mask, with a separate
 * flag for full control (ALL).
 */
public class AccessPermissionSet extends AbstractSet
    implements Serializable {

    /**
     * ALL is held only in this flag. permissionMask never carries its bits.
     */
    private boolean fullControl;
    private long permissionMask;

    /**
     * OR of the bits of every defined permission except ALL. setPermissionMask drops any other
     * bit.
     */
    protected static final long ALL_PERMISSIONS;

	/**
	 * Corresponds to a read only share and passes the
	 * typical conditions for that type of share.
	 */
	public static final AccessPermissionSet READ_ONLY_SHARE_PERMISSIONS;


	/**
	 * All permissions except READ and DOWNLOAD.
	 */
	public static final AccessPermissionSet NON_VIEW_PERMISSIONS;

    protected long getPermissionMask() {
        return permissionMask;
    }

    protected void setPermissionMask(long a_permissionMask) {
        // The ALL mask means full control
        if (a_permissionMask == AccessPermission.ALL_MASK) {
            fullControl = true;
            this.permissionMask = 0;
        }
        else {
            fullControl = false;
            // Bits with no defined permission are dropped; e.g. -2 keeps every defined permission
            // except READ.
            this.permissionMask = a_permissionMask & ALL_PERMISSIONS;
        }
    }

    static {

        // Calculate the mask of the ALL_PERMISSIONS and initialize ALL_PERMISSIONS

        long tempALL_PERMISSIONS = 0;
        AccessPermission[] permissionSet = AccessPermission.getAccessPermissionSet();
        for (int i = 0; i < permissionSet.length; i++)
        {
            long tempMask = AccessPermission.getPermissionMask(permissionSet[i]);
            if (tempMask >= 0)       // avoid ALL permission
                tempALL_PERMISSIONS |= tempMask;
        }
        // Must be assigned before the sets below are built, because the constructor masks with
        // ALL_PERMISSIONS, which still reads 0 until here.
        ALL_PERMISSIONS = tempALL_PERMISSIONS;

        // initialize NON_VIEW_PERMISSIONS (ALL_PERMISSIONS - (READ + DOWNLOAD))

        long perm = ALL_PERMISSIONS & ~(AccessPermission.getPermissionMask(AccessPermission.READ) |
                                        AccessPermission.getPermissionMask(AccessPermission.DOWNLOAD));
        NON_VIEW_PERMISSIONS = new AccessPermissionSet(perm);

		// initialize READ + DOWNLOAD + CHANGE_PERMISSIONS
		perm = AccessPermission.getPermissionMask(AccessPermission.READ) +
			   AccessPermission.getPermissionMask(AccessPermission.DOWNLOAD) +
			   AccessPermission.getPermissionMask(AccessPermission.CHANGE_PERMISSIONS);
        // READ 1 + DOWNLOAD 1024 + CHANGE_PERMISSIONS 512 = 1537. The bits are distinct, so +
        // gives the same as |.
        READ_ONLY_SHARE_PERMISSIONS = new AccessPermissionSet(perm);
    }

    public AccessPermissionSet() {
        fullControl = false;
        permissionMask = 0;
    }

    /**
     * ALL sets only the flag. A null argument throws NullPointerException.
     */
    public AccessPermissionSet(AccessPermission a_AccessPermission) {

        if (a_AccessPermission.equals(AccessPermission.ALL)) {
            fullControl = true;
            permissionMask = 0;
        }
        else {

            fullControl = false;
            permissionMask = AccessPermission.getPermissionMask(a_AccessPermission);
        }
    }

    protected AccessPermissionSet(long a_permissionMask) {
        setPermissionMask(a_permissionMask);
    }

    /**
     * Returns false when the permission is already present. This overloads Collection.add(Object)
     * rather than overriding it.
     */
    public boolean add(AccessPermission newPermission) {
        // Determine if the new permission is new
        if (newPermission.equals(AccessPermission.ALL)) {
            if (fullControl)
                return (false);
            // set fullControl flag
            fullControl = true;
        }
        else {
            long newPermMask = AccessPermission.getPermissionMask(newPermission);
            if ((permissionMask & newPermMask) == newPermMask)
                return (false); // already set
            // set the additional permissions.
            permissionMask |= newPermMask;
        }
        return (true);
    }

    /**
     * Copies the other set's flag and bits, and returns true only if something was added; null
     * adds nothing. This overloads addAll(Collection), so only an argument typed
     * AccessPermissionSet reaches it.
     */
    public boolean addAll(AccessPermissionSet premissionCol) {
        boolean ret = false;

        if (premissionCol != null) {
            // add fullControl flag if necessary
            if (!fullControl && premissionCol.includes(AccessPermission.ALL)) {
                fullControl = true;
                ret = true;
            }

            long newPermMask = premissionCol.getPermissionMask();
            if ((permissionMask & newPermMask) != newPermMask) {
                permissionMask |= newPermMask;
                ret = true;
            }

        }

        return (ret);
    }

    /**
     * Unlike includes, full control does not count here: for a permission other than ALL only its
     * own bit is checked.
     */
    public boolean contains(AccessPermission perm) {
        if (perm == AccessPermission.ALL) {
            return (fullControl);
        }
        long permMask = AccessPermission.getPermissionMask(perm);
        return ((permissionMask & permMask) == permMask);
    }

    /**
     * Order follows bit position with ALL first. An empty set gives "[]".
     */
    public String getDisplay() {
        return (getDisplay(Locale.US));
    }

    public String getDisplay(java.util.Locale locale) {
        StringBuffer ret = new StringBuffer("[");

        Iterator i = this.iterator();

        while (i.hasNext()) {
            AccessPermission ap = (AccessPermission)i.next();
            ret.append(ap.getDisplay(locale));
            if (i.hasNext()) {
                ret.append(", ");
            }
        }
        ret.append("]");

        return (ret.toString());
    }

	/**
	 * Returns an ordered display string rather than the unordered one
	 * returned from getDisplay().  This can take some processing time for
	 * sorting the permissions and should be used judiciously.
	 *
	 * @param locale
	 * @return the ordered display string
	 */
	public String getOrderedDisplay(java.util.Locale locale) {
		// Unlike getDisplay there are no brackets, and an empty set gives an empty string.
		StringBuffer ret = new StringBuffer("");

		EnumeratedTypeComparator.AscendingOnOrder comp =
				new EnumeratedTypeComparator.AscendingOnOrder();
		TreeSet ts = new TreeSet(comp);

		Iterator i = this.iterator();
		while (i.hasNext()) {
			AccessPermission ap = (AccessPermission)i.next();
			ts.add(ap);
		}

		i = ts.iterator();
		while (i.hasNext()) {
			AccessPermission ap = (AccessPermission)i.next();
			ret.append(ap.getDisplay(locale));
			if (i.hasNext()) {
				ret.append(", ");
			}
		}

		return (ret.toString());
	}

	public AccessPermissionSet getIntersection(AccessPermissionSet a_col) {
		AccessPermissionSet ret = new AccessPermissionSet();

		// Full control on either side makes the other side the result. Otherwise the masks are
		// ANDed; e.g. 3 and 1025 give 1.
		if (fullControl) {
			ret.addAll(a_col);
		}
		else {
            // copy only if not fullControl
			if (a_col.contains(AccessPermission.ALL)) {
				ret.addAll(this);
			} else {
                // Otherwise get result by calculating things by the mask
                ret.setPermissionMask(permissionMask & a_col.getPermissionMask());
			}
		}

		return ret;
	}

    // check if permission set includes permission
    public boolean includes(AccessPermission perm) {
        // Full control covers every permission. Without it, ALL is never included.
        boolean ret = false;

        if (fullControl) {
            ret = true;
        } else if (perm == AccessPermission.ALL) {
            // ALL is not included as special permission
            ret = false;
        }
        else {
            long permMask = AccessPermission.getPermissionMask(perm);
            ret = (permissionMask & permMask) == permMask;
        }

        return (ret);
    }

    public boolean includesAll(AccessPermissionSet col) {
        boolean ret;

        // A col with full control is covered only by a set that also has full control. Otherwise
        // every bit of col must be set here.
        if (fullControl) {
            ret = true;
        } else
        if (col.includes(AccessPermission.ALL)) {
            // ALL is not included as special permission
            ret = false;
        }
        else {
            long colMask = col.getPermissionMask();
            ret = (permissionMask & colMask) == colMask;
        }

        return (ret);
    }

    public boolean isEmpty() {
        return (!fullControl && permissionMask == 0);
    }

    public Iterator iterator() {
        return (new PermissionIterator());
    }

    /**
     * Removal is unsupported, here and in the iterator.
     */
    public boolean remove(Object o) throws UnsupportedOperationException {
        throw (new UnsupportedOperationException());
    }

    /**
     * A full-control set with no bits has size 1.
     */
    public int size() {
         // Number of permissions
		return ( Long.bitCount(permissionMask)  + (fullControl ? 1 : 0) ) ;
    }

    /**
     * Iterates over the permissions of the set, returning ALL first
     * when the set has full control.
     */
    class PermissionIterator implements Iterator {
        int cursor;
        long iteratorMask;
        boolean returnFullControl;

        /**
         * Iterates a snapshot of the mask. cursor starts at the lowest set bit, or NO_MORE (64)
         * when the mask is empty.
         */
        PermissionIterator() {
            iteratorMask = permissionMask;
			cursor = Long.numberOfTrailingZeros(iteratorMask);
            returnFullControl = fullControl;
        }

        public boolean hasNext() {
            if (returnFullControl) {
                return (true);
            }
            if (cursor == NO_MORE)
                return false;
            else {
				// end is the highest set bit of the set's current mask, not of the snapshot.
				int end = Long.numberOfTrailingZeros(Long.highestOneBit(permissionMask));   // find how far we should search
				return (cursor <= end);
            }
        }

        public AccessPermission next() {
            AccessPermission perm;
            if (returnFullControl) {
                returnFullControl = false;
                return (AccessPermission.ALL);
            }
			else {
            	// walk through the bit mask to find the 1's
				int end = Long.numberOfTrailingZeros(Long.highestOneBit(permissionMask));   // find how far we should search
                if (cursor > end)
                    throw (new NoSuchElementException());
                else {
                    // The bit position is the permission's value; e.g. cursor 9 gives "9".
                    perm = AccessPermission.toAccessPermission(Integer.toString(cursor));

                    // clear the bit of the existing element
					long filter = 1L << cursor;
					// Clearing the returned bit lets numberOfTrailingZeros find the next one, or
					// 64 when none remain.
					iteratorMask ^= filter;
					// find the next 
					cursor = Long.numberOfTrailingZeros(iteratorMask);
                }
            }

            return (perm);
        }

        public void remove() {
            throw (new UnsupportedOperationException());
        }
    } // end of PermissionIterator

	/**
	 * 64, which numberOfTrailingZeros returns for an empty mask. It is assigned after the static
	 * block above, so it reads 0 during that block.
	 */
	private static final int NO_MORE = Long.numberOfTrailingZeros(0L);
	
     /**
      * Gives ALL_MASK for full control, otherwise the bits. This is the encoding setPermissionMask
      * accepts.
      */
     protected long getNetPermissionMask(){
		 return (fullControl ? AccessPermission.ALL_MASK : permissionMask);
     }

}

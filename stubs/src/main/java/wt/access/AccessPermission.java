// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.EnumeratedType;
import wt.util.EnumeratorVector;
import wt.util.WTInvalidParameterException;

@GenAsEnumeratedType(supportedAPI = SupportedAPI.PUBLIC)
public class AccessPermission extends _AccessPermission {

	/**
	 * All 64 bits set. This stands for full control, not a bit position.
	 */
	protected static final long ALL_MASK = -1L;

	/**
	 * Each value other than ALL is a bit position in a permission mask.
	 */
	public static final AccessPermission ALL			        = toAccessPermission("-1");

	public static final AccessPermission READ			        = toAccessPermission("0");
	public static final AccessPermission DOWNLOAD		        = toAccessPermission("10");
	public static final AccessPermission MODIFY			        = toAccessPermission("1");
	public static final AccessPermission MODIFY_CONTENT		    = toAccessPermission("11");
	public static final AccessPermission MODIFY_IDENTITY	    = toAccessPermission("16");
	public static final AccessPermission MODIFY_SECURITY_LABELS	= toAccessPermission("17");
	public static final AccessPermission CREATE_BY_MOVE			= toAccessPermission("13");
	public static final AccessPermission CREATE			        = toAccessPermission("2");
	public static final AccessPermission SET_STATE              = toAccessPermission("15");
	public static final AccessPermission REVISE			        = toAccessPermission("7");
	public static final AccessPermission NEW_VIEW_VERSION       = toAccessPermission("8");
	public static final AccessPermission CHANGE_DOMAIN          = toAccessPermission("12");
	public static final AccessPermission CHANGE_CONTEXT         = toAccessPermission("14");
	public static final AccessPermission CHANGE_PERMISSIONS     = toAccessPermission("9");
	public static final AccessPermission DELETE		            = toAccessPermission("5");
	public static final AccessPermission ADMINISTRATIVE	        = toAccessPermission("6");

	protected AccessPermission(){
	}

	public static AccessPermission toAccessPermission(String value)
		throws WTInvalidParameterException {
		try {
			// Rethrown with the access resource message so the caller sees the rejected value.
			return (AccessPermission)toEnumeratedType(value, _valueSet());
		} catch (WTInvalidParameterException wtipe) {
			throw new WTInvalidParameterException(
				"wt.access.accessResource",
				"2", new Object[] { value });
		}
	}

	/**
	 * Maps a value to a one-bit mask; e.g. MODIFY ("1") gives 2 and DOWNLOAD ("10") gives 1024.
	 * ALL gives ALL_MASK, and values outside -1..63 throw.
	 */
	public static long getPermissionMask(AccessPermission a_permission) {
		long ordinal = Long.parseLong(a_permission.toString());
		if (ordinal >= 0 && ordinal < 64) {
			return 1L << ordinal;
		}
		if (ordinal == -1) {
			return ALL_MASK;
		}
		throw new WTInvalidParameterException(
			"wt.access.accessResource",
			"2", new Object[] { a_permission });
	}

	/**
	 * ORs the masks together. A null collection gives 0, and any ALL in it gives -1. Elements must
	 * be AccessPermission.
	 */
	public static long getPermissionMask(Collection a_permissions) {
		long perm = 0;
		if (a_permissions != null) {
			Iterator perms = a_permissions.iterator();
			while (perms.hasNext()) {
				perm |= getPermissionMask((AccessPermission) perms.next());
			}
		}

		return perm;
	}

	/**
	 * For a mask of 0 the vector is empty, and ALL_MASK yields only ALL.
	 */
	public static EnumeratorVector getPermissions(long a_perm) {
		EnumeratorVector ret = new EnumeratorVector();
		if (a_perm == 0) {
			return ret;
		}
		if (a_perm == ALL_MASK) {
			ret.addElement(AccessPermission.ALL);
			return ret;
		}
		EnumeratedType[] values = _valueSet();
		for (int i = 0; i < values.length; i++) {
			long ordinal = Long.parseLong(values[i].toString());
			long mask = 1L << ordinal;
			if ((a_perm & mask) == mask) {
				ret.addElement(values[i]);
			}
		}

		return ret;
	}
}

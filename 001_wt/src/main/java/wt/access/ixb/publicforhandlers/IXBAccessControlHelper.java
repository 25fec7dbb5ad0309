/*
 * Maps access permissions and ad hoc access keys to and from the names of the public static
 * constants that hold them. It uses those names to write permission sets into export elements, and
 * it checks whether a principal may be exported. The lookup tables are built once by reflection in
 * the static initializer and are only read afterwards. A permission with a constant name is
 * written as a field element; any other permission is written as a key element carrying its
 * toString text.
 */
package wt.access.ixb.publicforhandlers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.AdHocAccessKey;
import wt.access.ixb.handlers.forattributes.ExpImpForAdHocAclEntrySetAttr;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforhandlers.LogHelper;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public class IXBAccessControlHelper {

  public static AdHocAccessKey getAdHocAccessKeyByName(String ixName) {
    // Returns null for a name that is not a public AdHocAccessKey constant.
    AdHocAccessKey ahak = (AdHocAccessKey)adHocAccessKeysByName.get(ixName);
    return ahak;
  }

  static String getAdHocAccessKeyName(AdHocAccessKey adHocAccessKey) {
    Set s = adHocAccessKeysByName.keySet();
    // Linear scan comparing with equals; returns the first match in HashMap iteration order, or
    // null when none match. ownerIXNamesByValue gives the same mapping by direct lookup.
    for (Iterator i = s.iterator(); i.hasNext();) {
      String name  = (String)i.next();
      AdHocAccessKey accessKey = (AdHocAccessKey)adHocAccessKeysByName.get(name);
      if (adHocAccessKey.equals(accessKey)) {
        return name;
      }
    }
    return null;
  }

  public static AccessPermission getAccessPermissionByName(String ixName) {
    AccessPermission ap = (AccessPermission)accessPermissionsByName.get(ixName);
    return ap;
  }

  public static String getAccessPermissionName(AccessPermission perm) {
    // Null when no public AccessPermission constant holds the permission; exportPermission relies
    // on this to choose between a field element and a key element.
    return (String)permIXNamesByValue.get(perm);
  }

  public static String getOwnerIXNamesByValue(AdHocAccessKey aakey) {
    return (String)ownerIXNamesByValue.get(aakey);
  }


  public static void exportAccessPermissionSet(AccessPermissionSet         set,
                                               IxbElement                  acle,
                                               Exporter                    exporter)
        throws WTException
  {
    Iterator psi = set.iterator();
    // The set element is added only when there is at least one permission, so an empty set leaves
    // acle untouched.
    if (psi.hasNext())
    {
        IxbElement             psElement = acle.addElement(PERMISSION_SET_NAME);
        for (; psi.hasNext();)
          exportPermission((AccessPermission) psi.next(), psElement, exporter);
    }
  }

  /**
   * Tag and attribute names come from ExpImpForAdHocAclEntrySetAttr, so exported elements use the
   * names that class defines for entries.
   */
  static final private String PERMISSION_SET_NAME   = ExpImpForAdHocAclEntrySetAttr.PERMISSION_SET_NAME;
  static final private String PERMISSION_FIELD_NAME = ExpImpForAdHocAclEntrySetAttr.PERMISSION_FIELD_NAME;
  static final private String PERMISSION_KEY_NAME   = ExpImpForAdHocAclEntrySetAttr.PERMISSION_KEY_NAME;
  static final private String PERMISSION_FIELD_NAME_NAME = ExpImpForAdHocAclEntrySetAttr.PERMISSION_FIELD_NAME_NAME;
  static final private String PERMISSION_KEY_VALUE_NAME = ExpImpForAdHocAclEntrySetAttr.PERMISSION_KEY_VALUE_NAME;

  protected static void exportPermission(AccessPermission ap, IxbElement element, Exporter exporter)
      throws WTException
  {
    String fieldName = (String)permIXNamesByValue.get(ap);
    IxbElement permElement = null;
    // Named permission: a field element whose attribute holds the constant's field name. Unnamed
    // permission: a key element whose attribute holds ap.toString().
    if (fieldName == null)
    {
      permElement = element.addElement(PERMISSION_KEY_NAME);
      String key_value = ap.toString();
      permElement.addAttribute(PERMISSION_KEY_VALUE_NAME, key_value);
    }
    else
    {
    permElement = element.addElement(PERMISSION_FIELD_NAME);
    permElement.addAttribute(PERMISSION_FIELD_NAME_NAME, fieldName);
    }
  }

  public static boolean isPrincipalExportable(WTPrincipalReference principalRef)
  throws WTException
{
  // A null reference gives warning 12 and false.
  if (principalRef == null) {
    LogHelper.userWarning("12", new String[0]);
    return false;
  } else {
    boolean isValid = true;
    try {
      // A disabled principal is checked first and gives warning 13. Otherwise, a persistent
      // principal whose refresh returns null counts as gone and gives warning 14.
      if (principalRef.isDisabled()) {
        LogHelper.userWarning("13",
                              new String[] {principalRef.toString()});
        isValid = false;
      } else if (PersistenceHelper.isPersistent(principalRef.getObject()) &&
                 PersistenceHelper.manager.refresh(principalRef.getObject()) ==
                 null) {
        LogHelper.userWarning("14",
                              new String[] {principalRef.toString()});
        isValid = false;
      }
    } catch (ObjectNoLongerExistsException ex) {
      try {
        LogHelper.userWarning("14",
                              new String[] {principalRef.toString()});
      } catch (ObjectNoLongerExistsException ex2) {
        LogHelper.userWarning("14",
                              new String[] {""});
      }
      isValid = false;
    }
    return isValid;
  }
}

  /**
   * Forward tables, keyed by the public field name of each constant.
   */
  private static HashMap adHocAccessKeysByName;

  private static final HashMap accessPermissionsByName;

   /**
    * Reverse tables, constant to field name. If two fields held equal constants, only one name
    * survives, decided by HashMap iteration order.
    */
   private static final HashMap permIXNamesByValue;
   private static final HashMap ownerIXNamesByValue;

  static {
    adHocAccessKeysByName    = new HashMap();
    accessPermissionsByName = new HashMap();
    permIXNamesByValue = new HashMap();
    ownerIXNamesByValue = new HashMap();

    try {
      Class c = Class.forName( "wt.access.AccessPermission" );
      Field[] fields = c.getFields();
      // getFields returns public fields only, and get(null) reads their static values. Only values
      // that are instances of the type are kept.
      for (int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        if (f != null) {
          Object obj = f.get(null);
          if (obj instanceof AccessPermission) {
            AccessPermission ap = (AccessPermission)obj;
            accessPermissionsByName.put(f.getName(), ap);
          }
        }
      }

      c = Class.forName( "wt.access.AdHocAccessKey" );
      fields = c.getFields();
      for (int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        if (f != null) {
          Object obj = f.get(null);
          if (obj instanceof AdHocAccessKey) {
            AdHocAccessKey aak = (AdHocAccessKey)obj;
            adHocAccessKeysByName.put(f.getName(), aak);
          }
        }
      }

      // Reverse tables are filled after both forward tables are complete.
      Set keys = adHocAccessKeysByName.entrySet();
      for (Iterator i = keys.iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        ownerIXNamesByValue.put(entry.getValue(), entry.getKey());
      }
      keys = accessPermissionsByName.entrySet();
      for (Iterator i = keys.iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        permIXNamesByValue.put(entry.getValue(), entry.getKey());
      }
    }
    catch (Throwable ex) {
      // Any failure is printed and rethrown as ExceptionInInitializerError, so the class fails to
      // initialize and later uses raise NoClassDefFoundError.
      System.err.println("Error initializing " + IXBAccessControlHelper.class.getName());
      ex.printStackTrace(System.err);
      throw new ExceptionInInitializerError(ex);
    }
  }
}

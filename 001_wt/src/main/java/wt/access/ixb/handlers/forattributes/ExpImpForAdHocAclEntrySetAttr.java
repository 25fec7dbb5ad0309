package wt.access.ixb.handlers.forattributes;

import java.util.Enumeration;

import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.AclEntrySet;
import wt.access.AdHocControlled;
import wt.access.WTAclEntry;
import wt.access.ixb.publicforhandlers.IXBAccessControlHelper;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.util.WTException;

/**
 * Imports ad hoc access control entries and permission sets. An AdHocAclEntry element holds the
 * principal (a WTPrincipalReference element), the owner value (the name of the entry's ad hoc
 * access key) and a permissionSet element; a permission set lists each permission as a
 * permissionField element naming the AccessPermission constant, or as a permissionKey element
 * holding its value, as IXBAccessControlHelper exports them.
 */
public class ExpImpForAdHocAclEntrySetAttr {
    public static final String ADHOC_ACL_ENTRY_NAME = "AdHocAclEntry";
    public static final String PERMISSION_SET_NAME = "permissionSet";
    public static final String PERMISSION_FIELD_NAME = "permissionField";
    public static final String PERMISSION_KEY_NAME = "permissionKey";
    public static final String PERMISSION_FIELD_NAME_NAME = "name";
    public static final String PERMISSION_KEY_VALUE_NAME = "value";
    public static final String OWNER_NAME = "owner";

    /**
     * The permissions of a permissionSet element, or of the permissionSet element inside the
     * element given (as under a rule's grantPermissionSet); none when there is none.
     */
    public static AccessPermissionSet importPermissionSet(IxbElement element, Importer importer) throws WTException {
        AccessPermissionSet set = new AccessPermissionSet();
        IxbElement setElement = PERMISSION_SET_NAME.equals(element.getTag()) ? element : element.getElement(PERMISSION_SET_NAME);
        if (setElement == null) {
            return set;
        }
        for (Enumeration<IxbElement> e = setElement.getElements(PERMISSION_FIELD_NAME); e.hasMoreElements();) {
            String name = e.nextElement().getAttribute(PERMISSION_FIELD_NAME_NAME);
            AccessPermission permission = IXBAccessControlHelper.getAccessPermissionByName(name);
            if (permission == null) {
                throw new WTException("Unknown access permission: " + name);
            }
            set.add(permission);
        }
        for (Enumeration<IxbElement> e = setElement.getElements(PERMISSION_KEY_NAME); e.hasMoreElements();) {
            set.add(AccessPermission.toAccessPermission(e.nextElement().getAttribute(PERMISSION_KEY_VALUE_NAME)));
        }
        return set;
    }

    /**
     * Adds the entry, granting its permissions to its principal, to the object's ad hoc entries.
     */
    public static AdHocControlled importAdHocAclEntry(AdHocControlled object, IxbElement entryElement, Importer importer)
            throws WTException {
        WTPrincipalReference principal = (WTPrincipalReference) IxbHndHelper.importAttribute(ExpImpForWTPrincipalReferenceAttr.class,
                null, entryElement.getElement(ExpImpForWTPrincipalReferenceAttr.TAG), importer);
        if (principal == null) {
            throw new WTException("The principal of an ad hoc access control entry is not found");
        }
        AccessPermissionSet permissions = importPermissionSet(entryElement, importer);
        WTAclEntry entry = WTAclEntry.newWTAclEntry(null, principal, WTAclEntry.GRANT, permissions, false);
        entry.setOwner(entryElement.getValue(OWNER_NAME));
        AclEntrySet entries = object.getEntrySet() == null ? new AclEntrySet() : object.getEntrySet();
        entries.addEntry(entry);
        object.setEntrySet(entries);
        return object;
    }
}

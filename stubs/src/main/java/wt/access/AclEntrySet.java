// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.EnumeratorVector;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * The entries of an access control list, kept with the object that owns the list. Its string
 * form lists each entry as principal oid, permission type, permission mask and owner key,
 * separated by "|", the entries separated by ";"; the string constructor reads that form back.
 */
public class AclEntrySet implements Serializable {
    static final long serialVersionUID = 1L;

    private final List<WTAclEntry> entries = new ArrayList<WTAclEntry>();

    public AclEntrySet() {
    }

    public AclEntrySet(String stored) {
        if (stored == null || stored.length() == 0) {
            return;
        }
        try {
            for (String item : stored.split(";")) {
                String[] f = item.split("\\|", -1);
                ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(f[0]);
                WTPrincipal principal = (WTPrincipal) PersistenceHelper.manager.refresh(oid);
                WTAclEntry entry = WTAclEntry.newWTAclEntry(null, WTPrincipalReference.newWTPrincipalReference(principal),
                        Integer.parseInt(f[1]), new AccessPermissionSet(Long.parseLong(f[2])), false);
                entry.setOwner(f[3].length() == 0 ? null : f[3]);
                entries.add(entry);
            }
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public EnumeratorVector getEntries() {
        EnumeratorVector result = new EnumeratorVector();
        for (WTAclEntry entry : entries) {
            result.addElement(entry);
        }
        return result;
    }

    public void addEntry(WTAclEntry entry) {
        entries.add(entry);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (WTAclEntry entry : entries) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            ObjectReference principal = entry.getPrincipalReference();
            sb.append(principal.getKey()).append('|').append(entry.getPermissionType()).append('|')
                    .append(entry.getPermissionMask()).append('|').append(entry.getOwner() == null ? "" : entry.getOwner());
        }
        return sb.toString();
    }
}

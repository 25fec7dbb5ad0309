// Stand-in for the platform's reference to a principal.
package wt.org;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.util.WTException;

public class WTPrincipalReference extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public static WTPrincipalReference newWTPrincipalReference(WTPrincipal principal) throws WTException {
        WTPrincipalReference ref = new WTPrincipalReference();
        ref.setObject(principal);
        return ref;
    }

    public static WTPrincipalReference newWTPrincipalReference(ObjectIdentifier oid) throws WTException {
        WTPrincipalReference ref = new WTPrincipalReference();
        ref.setKey(oid);
        return ref;
    }

    public WTPrincipal getPrincipal() {
        return (WTPrincipal) getObject();
    }

    /** The principal, for reading only. */
    public Object getReadOnlyObject() {
        return getObject();
    }

    public String getName() {
        WTPrincipal principal = getPrincipal();
        return principal == null ? null : principal.getName();
    }

    public String getFullName() {
        WTPrincipal principal = getPrincipal();
        return principal instanceof WTUser ? ((WTUser) principal).getFullName() : getName();
    }

    public String getEMail() {
        WTPrincipal principal = getPrincipal();
        return principal instanceof WTUser ? ((WTUser) principal).getEMail() : null;
    }

    /** Loads the principal from the store if it is not loaded yet. */
    public void inflate() {
        getObject();
    }

    public boolean isDisabled() {
        WTPrincipal principal = getPrincipal();
        return principal != null && principal.isDisabled();
    }
}

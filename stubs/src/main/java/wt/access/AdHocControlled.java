// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

/**
 * An access controlled object that carries its own ad hoc access control list, granted to
 * principals on this object only.
 */
@GenAsPersistable(properties = {
        @GeneratedProperty(name = "entrySet", type = AclEntrySet.class, javaDoc = "The ad hoc ACL entries of the object.") })
public interface AdHocControlled extends AccessControlled {
    public AclEntrySet getEntrySet();

    public void setEntrySet(AclEntrySet entrySet);
}

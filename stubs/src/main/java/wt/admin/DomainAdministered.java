// Kept in stubs, not 001_wt, because the platform's revision-controlled stand-ins implement it.
package wt.admin;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/**
 * An object administered in an administrative domain, whose policies then apply to it; the
 * domain may be inherited from the object's container or folder.
 */
@GenAsPersistable(properties = {
        @GeneratedProperty(name = "domainRef", type = AdminDomainRef.class, javaDoc = "The domain in which this object is administered"),
        @GeneratedProperty(name = "inheritedDomain", type = boolean.class, javaDoc = "Domain inheritance flag") })
public interface DomainAdministered extends Persistable {
    public AdminDomainRef getDomainRef();

    public void setDomainRef(AdminDomainRef domainRef);

    public boolean isInheritedDomain();

    public void setInheritedDomain(boolean inheritedDomain) throws WTPropertyVetoException;
}

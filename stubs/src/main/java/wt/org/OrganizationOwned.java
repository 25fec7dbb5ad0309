// Stand-in for the platform's interface of objects owned by an organization.
package wt.org;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the organizationReference property. */
@GenAsUnPersistable(properties = { @GeneratedProperty(name = "organizationReference", type = WTPrincipalReference.class) })
public interface OrganizationOwned {

    WTPrincipalReference getOrganizationReference();

    void setOrganizationReference(WTPrincipalReference organizationReference) throws WTPropertyVetoException;

    default WTOrganization getOrganization() {
        WTPrincipalReference ref = getOrganizationReference();
        return ref == null ? null : (WTOrganization) ref.getObject();
    }
}

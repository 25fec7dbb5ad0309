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

    default void setOrganization(WTOrganization organization) throws WTPropertyVetoException {
        try {
            setOrganizationReference(organization == null ? null : WTPrincipalReference.newWTPrincipalReference(organization));
        } catch (wt.util.WTException e) {
            throw new WTPropertyVetoException(e, e.getLocalizedMessage(), null);
        }
    }

    /** The unique identifier of the owning organization, or null when it has none or the lookup fails. */
    default String getOrganizationUniqueIdentifier() {
        try {
            return OrganizationServicesHelper.manager.getOrganizationUniqueIdentifier(this);
        } catch (wt.util.WTException e) {
            return null;
        }
    }
}

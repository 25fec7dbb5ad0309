// Stand-in for the platform's principal (user, group or organization), a persistent object with a name.
package wt.org;

import wt.fc.WTObject;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public abstract class WTPrincipal extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean disabled;
    private WTPrincipalReference organizationReference;
    private WTContainerRef containerReference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** The organization the principal belongs to, or null. */
    public WTOrganization getOrganization() {
        return organizationReference == null ? null : (WTOrganization) organizationReference.getObject();
    }

    public void setOrganization(WTOrganization organization) throws WTException {
        organizationReference = organization == null ? null : WTPrincipalReference.newWTPrincipalReference(organization);
    }

    public String getOrganizationName() {
        WTOrganization organization = getOrganization();
        return organization == null ? null : organization.getName();
    }

    /** The container whose directory context holds the principal (null: the site). */
    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainerReference(WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }

    @Override
    public String getIdentity() {
        return getType() + " " + name;
    }

    @Override
    public String toString() {
        return getIdentity();
    }
}

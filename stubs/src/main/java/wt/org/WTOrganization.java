// Stand-in for the platform's organization principal, identified by a unique identifier in a coding system.
package wt.org;

import wt.util.WTException;

public class WTOrganization extends WTGroup {

    private static final long serialVersionUID = 1L;

    private OrganizationIdentifier organizationIdentifier;
    private boolean internal;

    public static WTOrganization newWTOrganization(String name) throws WTException {
        WTOrganization organization = new WTOrganization();
        organization.setName(name);
        return organization;
    }

    public OrganizationIdentifier getOrganizationIdentifier() {
        return organizationIdentifier;
    }

    public void setOrganizationIdentifier(OrganizationIdentifier organizationIdentifier) {
        this.organizationIdentifier = organizationIdentifier;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }
}

// Stand-in for the platform's container: a named persistent object inside a parent container, with an organization, administrators and domains.
package wt.inf.container;

import wt.fc.WTObject;
import wt.org.DirectoryContextProvider;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public abstract class WTContainer extends WTObject implements WTContained {

    private static final long serialVersionUID = 1L;

    private String name;
    private WTContainerRef containerReference;
    private WTPrincipalReference organizationReference;
    private WTGroup administrators;
    private Object defaultDomainReference;
    private Object systemDomainReference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parent container (null for the site). */
    public WTContainer getContainer() {
        return containerReference == null ? null : containerReference.getReferencedContainer();
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainer(WTContainer container) throws WTException {
        containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
    }

    public void setContainerReference(WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }

    public String getContainerName() {
        WTContainer parent = getContainer();
        return parent == null ? null : parent.getName();
    }

    /** The organization of this container, else of the nearest parent that has one. */
    public WTOrganization getOrganization() {
        if (organizationReference != null) {
            return (WTOrganization) organizationReference.getObject();
        }
        WTContainer parent = getContainer();
        return parent == null ? null : parent.getOrganization();
    }

    public void setOrganization(WTOrganization organization) throws WTException {
        organizationReference = organization == null ? null : WTPrincipalReference.newWTPrincipalReference(organization);
    }

    public WTGroup getAdministrators() {
        return administrators;
    }

    public void setAdministrators(WTGroup administrators) {
        this.administrators = administrators;
    }

    /** The directory context of the container: principals are looked up with its reference. */
    public DirectoryContextProvider getContextProvider() throws WTException {
        return new DirectoryContextProvider(WTContainerRef.newWTContainerRef(this));
    }

    /** The domain reference set for the container, typed as the caller's variable (a wt.admin.AdminDomainRef). */
    public <R> R getDefaultDomainReference() {
        return (R) defaultDomainReference;
    }

    public void setDefaultDomainReference(Object domainReference) {
        this.defaultDomainReference = domainReference;
    }

    public <R> R getSystemDomainReference() {
        return (R) systemDomainReference;
    }

    public void setSystemDomainReference(Object domainReference) {
        this.systemDomainReference = domainReference;
    }
}

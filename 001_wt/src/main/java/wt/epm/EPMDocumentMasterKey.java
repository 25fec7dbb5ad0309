/*
 * Carries the two references that scope a CAD document master key: a container reference and an
 * organization principal reference. Both are set through plain setters with no checks and stay
 * null until set.
 */
package wt.epm;

import wt.fc.SemanticKey;
import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipalReference;

/**
 * The semantic key that keeps a CAD document number unique within its namespace (container) and
 * organization.
 */
public class EPMDocumentMasterKey extends SemanticKey {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing in this class fills the field from a master; only the setter assigns it.
     */
    private WTContainerRef namespaceReference;
    private WTPrincipalReference organizationReference;

    public WTContainerRef getNamespaceReference() {
        return namespaceReference;
    }

    public void setNamespaceReference(WTContainerRef namespaceReference) {
        this.namespaceReference = namespaceReference;
    }

    public WTPrincipalReference getOrganizationReference() {
        return organizationReference;
    }

    public void setOrganizationReference(WTPrincipalReference organizationReference) {
        this.organizationReference = organizationReference;
    }
}

// Stand-in for the platform's identifier of an organization: a unique identifier within a coding system.
package wt.org;

import java.io.Serializable;

public class OrganizationIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String codingSystem;
    private final String uniqueIdentifier;

    public OrganizationIdentifier(String codingSystem, String uniqueIdentifier) {
        this.codingSystem = codingSystem;
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getCodingSystem() {
        return codingSystem;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }
}

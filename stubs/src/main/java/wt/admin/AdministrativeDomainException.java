// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import wt.util.WTException;

/**
 * Raised by the domain services, e.g. for a name that is not a global domain or a domain path
 * that can't be built within its container.
 */
public class AdministrativeDomainException extends WTException {
    static final long serialVersionUID = 1L;

    public AdministrativeDomainException(String message) {
        super(message);
    }

    public AdministrativeDomainException(Throwable cause, String resource, String key, Object[] args) {
        super(cause, resource, key, args);
    }
}

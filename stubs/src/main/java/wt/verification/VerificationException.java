// Stand-in for the platform's exception of a failed verification.
package wt.verification;

import wt.util.WTException;

public class VerificationException extends WTException {

    private static final long serialVersionUID = 1L;

    public VerificationException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}

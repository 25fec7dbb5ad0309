package wt.adapter;

import wt.util.WTException;

/**
 * Raised when a webject service, such as the lookup of a navigation delegate, fails.
 */
public class WebjectServiceException extends WTException {
    static final long serialVersionUID = 1L;

    public WebjectServiceException(Throwable cause) {
        super(cause);
    }
}

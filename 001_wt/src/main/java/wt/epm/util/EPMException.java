/*
 * Carries errors of the CAD document services as a WTException built from a plain message, a
 * cause, or a resource key with arguments.
 */
package wt.epm.util;

import wt.util.WTException;

/**
 * An error of the CAD document services.
 */
public class EPMException extends WTException {

	private static final long serialVersionUID = 1L;

	public EPMException(String message) {
		super(message);
	}

	public EPMException(Throwable cause) {
		super(cause);
	}

	public EPMException(String resource, String key, Object[] args) {
		super(resource, key, args);
	}
}

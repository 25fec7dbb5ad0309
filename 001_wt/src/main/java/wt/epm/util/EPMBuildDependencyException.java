package wt.epm.util;

import wt.util.WTException;

/**
 * Thrown when CAD documents can't be checked in because of the build rules they take part in.
 */
public class EPMBuildDependencyException extends WTException {
    static final long serialVersionUID = 1;

    public EPMBuildDependencyException(String message) {
        super(message);
    }
}

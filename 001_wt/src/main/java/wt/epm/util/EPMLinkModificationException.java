package wt.epm.util;

import wt.util.WTException;

/** Thrown when links that only the CAD application may change are stored, modified or deleted. */
public class EPMLinkModificationException extends WTException {
    static final long serialVersionUID = 1;

    public EPMLinkModificationException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}

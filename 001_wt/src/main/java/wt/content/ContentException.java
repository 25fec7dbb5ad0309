package wt.content;

import wt.util.WTException;

/**
 * A failure of the content services, with a message of wt.content.contentResource.
 */
public class ContentException extends WTException {
    static final long serialVersionUID = 1;

    public ContentException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}

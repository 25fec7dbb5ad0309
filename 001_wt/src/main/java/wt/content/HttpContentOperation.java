package wt.content;

import java.io.Serializable;

/**
 * The content operation (upload or download) pending on a content holder in an HTTP request.
 */
public class HttpContentOperation implements Serializable {
    static final long serialVersionUID = 1;
}

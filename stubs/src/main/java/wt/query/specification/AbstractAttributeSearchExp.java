// Stand-in for the platform's base of the search expressions on one attribute.
package wt.query.specification;

import java.io.Serializable;

public abstract class AbstractAttributeSearchExp implements Serializable {

    private static final long serialVersionUID = 1L;
}

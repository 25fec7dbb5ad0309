// Stand-in for the platform's key of a persistent object in queries and collections (an object identifier, or a version key).
package wt.fc;

import java.io.Serializable;

public abstract class QueryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getClassname();

    public abstract long getId();
}

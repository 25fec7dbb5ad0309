// Stand-in for the platform's set of full-text indexers an object is indexed by; stored as its string form.
package wt.index;

import java.io.Serializable;
import java.util.TreeSet;

public class IndexerSet extends TreeSet<String> implements Serializable {
    private static final long serialVersionUID = 1;
}

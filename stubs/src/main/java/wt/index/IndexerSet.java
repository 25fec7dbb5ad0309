// Stand-in for the platform's set of full-text indexers an object is indexed by; stored as its string form.
package wt.index;

import java.io.Serializable;
import java.util.TreeSet;

public class IndexerSet implements Serializable {
    private static final long serialVersionUID = 1;

    private final TreeSet<String> indexers = new TreeSet<>();

    public IndexerSet() {
    }

    /** Reads the stored form: indexer names separated by commas; null or empty is no indexer. */
    public IndexerSet(String stored) {
        if (stored != null) {
            for (String name : stored.split(",")) {
                if (!name.trim().isEmpty()) {
                    indexers.add(name.trim());
                }
            }
        }
    }

    public String toString() {
        return String.join(",", indexers);
    }
}

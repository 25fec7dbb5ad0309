// Stand-in for the platform's database settings.
package wt.pom;

public final class DBProperties {

    /** Bytes moved per read of a large object. */
    public static final int LOB_CHUNK_SIZE = 8192;
    /** Whether values are bound as statement parameters. */
    public static final boolean USE_BIND = true;
    /** The most values bound in one query. */
    public static final int QUERY_BIND_LIMIT = 1000;

    private DBProperties() {
    }
}

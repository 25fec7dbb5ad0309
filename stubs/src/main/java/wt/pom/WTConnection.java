// Stand-in for the platform's database connection of a method context.
package wt.pom;

import java.sql.Connection;

public class WTConnection {

    private final Connection connection;

    public WTConnection(Connection connection) {
        this.connection = connection;
    }

    /** The JDBC connection; fails when the context has no database. */
    public Connection getConnection() throws DatastoreException {
        if (connection == null) {
            throw new DatastoreException("No database connection: the store is in memory");
        }
        return connection;
    }
}

// Stand-in for the platform's database connection of a method context.
package wt.pom;

import java.sql.Connection;

public class WTConnection {

    private final Connection connection;

    public WTConnection(Connection connection) {
        this.connection = connection;
    }

    /** The JDBC connection; without a database, a connection whose queries read the in-memory store. */
    public Connection getConnection() throws DatastoreException {
        return connection == null ? StoreConnection.open() : connection;
    }
}

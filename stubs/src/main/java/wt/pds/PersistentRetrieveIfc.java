// Stand-in for the platform's source of an object's columns when it is read from the database.
package wt.pds;

import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

public interface PersistentRetrieveIfc {

    String getString(String name) throws SQLException, DatastoreException;

    int getInt(String name) throws SQLException, DatastoreException;

    long getLong(String name) throws SQLException, DatastoreException;

    boolean getBoolean(String name) throws SQLException, DatastoreException;

    Boolean getBooleanObject(String name) throws SQLException, DatastoreException;

    Timestamp getTimestamp(String name) throws SQLException, DatastoreException;

    Object getObject(String name) throws SQLException, DatastoreException;

    double getDouble(String name) throws SQLException, DatastoreException;

    Object getInlineObject(String name, String blobName) throws SQLException, DatastoreException;

    Object readObject(String name, Object current, Class<?> type, boolean inline) throws SQLException, DatastoreException;
}

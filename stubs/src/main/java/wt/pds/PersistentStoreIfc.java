// Stand-in for the platform's sink of an object's columns when it is written to the database.
package wt.pds;

import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

public interface PersistentStoreIfc {

    void setString(String name, String value) throws SQLException, DatastoreException;

    void setInt(String name, int value) throws SQLException, DatastoreException;

    void setLong(String name, long value) throws SQLException, DatastoreException;

    void setBoolean(String name, boolean value) throws SQLException, DatastoreException;

    void setBooleanObject(String name, Boolean value) throws SQLException, DatastoreException;

    void setTimestamp(String name, Timestamp value) throws SQLException, DatastoreException;

    void setObject(String name, Object value) throws SQLException, DatastoreException;

    void setDouble(String name, double value) throws SQLException, DatastoreException;

    void setInlineObject(String name, String blobName, Object value) throws SQLException, DatastoreException;

    void writeObject(String name, Object value, Class<?> type, boolean inline) throws SQLException, DatastoreException;
}

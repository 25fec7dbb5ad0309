// Stand-in for the platform's interface of an object whose fields map to database columns.
package wt.fc;

import java.sql.SQLException;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

public interface ObjectMappable extends NetFactor {

    void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException;

    void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException;
}

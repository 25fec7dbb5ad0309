package wt.dataservice;

/**
 * The kind of database the server runs on, with its SQL dialect.
 */
public interface Datastore {

  String getSQLFunctionName(String httDBMSName);

  String getDatastoreColumnNameExpression(String columnName);
}

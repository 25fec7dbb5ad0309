/*
 * Picks the Datastore once, from wt.db.dataStore: SQLServer when it equals that name in any case,
 * otherwise Oracle; getDefault returns one shared factory.
 */
package wt.dataservice;

/**
 * Hands out the Datastore named by wt.db.dataStore.
 */
public class DataServiceFactory {

  private static final DataServiceFactory DEFAULT = new DataServiceFactory();

  private final Datastore datastore = "SQLServer".equalsIgnoreCase(DSProperties.DATASTORE) ? new SQLServer() : new Oracle();

  public static DataServiceFactory getDefault() {
    return DEFAULT;
  }

  public Datastore getDatastore() {
    return datastore;
  }
}

package wt.dataservice;

import java.io.IOException;

import wt.util.WTProperties;

/**
 * Data service settings read from the local wt.properties.
 */
public final class DSProperties {

  /** The kind of database: Oracle (the default) or SQLServer. */
  public static final String DATASTORE;
  /** The user owning the schema, which prefixes routines installed in it. */
  public static final String DB_SCHEMA_USER;
  /** More than 1 for multi-byte character sets. */
  public static final int MAX_BYTES_PER_CHAR;

  static {
    try {
      WTProperties p = WTProperties.getLocalProperties();
      DATASTORE = p.getProperty("wt.db.dataStore", "Oracle");
      DB_SCHEMA_USER = p.getProperty("wt.db.schemaUser", "dbo");
      MAX_BYTES_PER_CHAR = p.getProperty("wt.db.maxBytesPerChar", 1);
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private DSProperties() {
  }
}

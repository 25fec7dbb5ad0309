package wt.dataservice;

import java.util.List;

import wt.introspection.BaseTableInfo;
import wt.introspection.ColumnDescriptor;
import wt.util.WTException;

/**
 * Builds the computed columns a datastore needs for a table: one per column given as a function
 * expression, in the datastore's own function names.
 */
final class DatastoreUtilities {

  private DatastoreUtilities() {
  }

  /** Expressions over the table's identity columns (ida2a2) back its unique indexes. */
  static void buildComputedColumnsUnique(AbstractDatastore datastore, BaseTableInfo info, List<ComputedColumnInfo> columns) throws WTException {
    build(datastore, info, columns, true);
  }

  static void buildComputedColumnsNonUnique(AbstractDatastore datastore, BaseTableInfo info, List<ComputedColumnInfo> columns) throws WTException {
    build(datastore, info, columns, false);
  }

  private static void build(AbstractDatastore datastore, BaseTableInfo info, List<ComputedColumnInfo> columns, boolean unique) {
    for (ColumnDescriptor column : info.getColumnDescriptors()) {
      String name = column.getColumnName();
      if (name.indexOf('(') > 0 && name.toLowerCase().contains("ida2a2") == unique) {
        columns.add(new ComputedColumnInfo("C_" + Integer.toHexString(name.hashCode()), datastore.getDatastoreColumnNameExpression(name)));
      }
    }
  }
}

package wt.dataservice;

/**
 * A column computed from an expression over other columns of its table.
 */
public class ComputedColumnInfo {

  private final String columnName;
  private final String expression;

  public ComputedColumnInfo(String columnName, String expression) {
    this.columnName = columnName;
    this.expression = expression;
  }

  public String getColumnName() {
    return columnName;
  }
}

package wt.dataservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wt.util.WTException;

/**
 * The SQL dialect shared by the datastores: function names are the server's (Oracle) names, mapped
 * through each datastore's function name map.
 */
public abstract class AbstractDatastore implements Datastore {

  /** The longest string a SQL varchar expression holds. */
  protected static final int MAXSQLSTRINGSIZE = 4000;
  protected static final int MAX_BYTES_PER_CHAR = DSProperties.MAX_BYTES_PER_CHAR;

  /** Server function name to this datastore's name; a name mapped to null has no equivalent. */
  protected abstract Map<String, String> getFunctionNameMap();

  public String getSQLFunctionName(String httDBMSName) {
    Map<String, String> map = getFunctionNameMap();
    return map.containsKey(httDBMSName) ? map.get(httDBMSName) : httDBMSName;
  }

  /** The datastore's operator for a function written infix, or null. */
  public String getInfixOperator(String operator) {
    return null;
  }

  protected boolean isInfix(String function) {
    return getInfixOperator(function) != null;
  }

  public String getDatastoreColumnNameExpression(String columnName) {
    return columnName;
  }

  protected String getCreateTemporaryTableDDLPrefix() {
    return "CREATE GLOBAL TEMPORARY TABLE ";
  }

  public void buildCreateTableDDL(String tableName, String segment, String prefix, boolean temporary,
      String fileGroup, String options, String policy, String classNameParam, StringBuilder buff) throws WTException {
    buff.append(temporary ? getCreateTemporaryTableDDLPrefix() : "CREATE TABLE ").append(tableName);
    if (prefix != null) {
      buff.append(' ').append(prefix);
    }
    if (options != null) {
      buff.append(' ').append(options);
    }
  }

  public void buildCreateIndexDDL(String indexName, String tableName, String segment, String fileGroup, String options,
      StringBuilder buff) throws WTException {
    buff.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName);
    if (options != null) {
      buff.append(' ').append(options);
    }
  }

  /**
   * The first function call in the expression, from its name (after the last comma before its
   * "(") to its matching ")".
   */
  protected String getFullSubFunctionExpression(String expression) {
    int open = expression.indexOf('(');
    int start = expression.lastIndexOf(',', open) + 1;
    int depth = 0;
    for (int i = open; i < expression.length(); i++) {
      char c = expression.charAt(i);
      if (c == '(') {
        depth++;
      } else if (c == ')' && --depth == 0) {
        return expression.substring(start, i + 1);
      }
    }
    return expression.substring(start);
  }

  /** "ADD(a, b)" as "(a + b)", with this datastore's operator. */
  protected String getInFixExpression(String sub) {
    String function = sub.substring(0, sub.indexOf('(')).trim().toUpperCase();
    String operator = getSQLFunctionName(getInfixOperator(function));
    StringBuilder buff = new StringBuilder("(");
    List<String> arguments = getArguments(sub);
    for (int i = 0; i < arguments.size(); i++) {
      if (i > 0) {
        buff.append(' ').append(operator).append(' ');
      }
      buff.append(getDatastoreColumnNameExpression(arguments.get(i)));
    }
    return buff.append(')').toString();
  }

  /** "DECODE(x, v1, r1, ..., default)" as "CASE x WHEN v1 THEN r1 ... ELSE default END". */
  protected String getDecodeAsCaseExpression(String sub) {
    List<String> arguments = getArguments(sub);
    StringBuilder buff = new StringBuilder("CASE ").append(getDatastoreColumnNameExpression(arguments.get(0)));
    int i = 1;
    for (; i + 1 < arguments.size(); i += 2) {
      buff.append(" WHEN ").append(getDatastoreColumnNameExpression(arguments.get(i)))
          .append(" THEN ").append(getDatastoreColumnNameExpression(arguments.get(i + 1)));
    }
    if (i < arguments.size()) {
      buff.append(" ELSE ").append(getDatastoreColumnNameExpression(arguments.get(i)));
    }
    return buff.append(" END").toString();
  }

  /** The top-level arguments of a function call, trimmed. */
  private static List<String> getArguments(String sub) {
    List<String> arguments = new ArrayList<String>();
    int depth = 0;
    int start = sub.indexOf('(') + 1;
    for (int i = start; i < sub.length(); i++) {
      char c = sub.charAt(i);
      if (c == '(') {
        depth++;
      } else if (c == ')' && depth-- == 0 || c == ',' && depth == 0) {
        arguments.add(sub.substring(start, i).trim());
        start = i + 1;
      }
    }
    return arguments;
  }
}

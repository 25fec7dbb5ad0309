/*
 * Adapts the generic datastore layer to SQL Server by translating portable function names, JDBC
 * type codes, date formats and DDL fragments into SQL Server syntax. Static tables drive the
 * translation: FUNCTION_NAME_MAP gives each portable function its SQL Server spelling, and
 * infixMap marks the functions that must be written as operators between their arguments.
 * getDatastoreColumnNameExpression rewrites expressions that contain DECODE piece by piece, using
 * getSQLFunctionName for plain calls and the inherited infix and DECODE helpers for whole
 * sub-calls. The length helpers estimate how wide a column or function result becomes once
 * converted to varchar.
 */
package wt.dataservice;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.introspection.BaseTableInfo;
import wt.introspection.ColumnDescriptor;
import wt.util.WTException;
import wt.util.WTStringUtilities;

public class SQLServer extends AbstractDatastore {

  public static final String USER_NAME_EXPRESSION = "$USER_NAME";

  /**
   * Values paired as ...JavaFormat and ...SQLFormat describe the same value two ways: a Java date
   * pattern and the Integer style code handed back by the matching SQL getter.
   */
  private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String DATE_JAVA_FORMAT = "yyyy-MM-dd";
  private static final String TIME_JAVA_FORMAT = "HH:mm:ss";
  private static final String TIMESTAMP_JAVA_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final Integer DATE_SQL_FORMAT = new Integer(111);
  private static final Integer TIME_SQL_FORMAT = new Integer(108);
  private static final Integer TIMESTAMP_SQL_FORMAT = new Integer(120);

  private static final String UTIL_DATE_JAVA_PARSE = "yyyy-MM-dd HH:mm:ss";

  /**
   * MAX_INDEXNAME_LENGTH, MAX_COLUMN_BYTE_SIZE and USE_UNICODE are not read by any method here,
   * while MAX_DECIMAL_PRECISION sets the precision of every NUMERIC column in getSQLTypeString.
   */
  private static final int MAX_INDEXNAME_LENGTH = 30;
  private static final int MAX_COLUMN_BYTE_SIZE = 8000;
  private static final int MAX_DECIMAL_PRECISION = 28;
  private static final boolean USE_UNICODE = true;

  /**
   * Maps each portable function name to its SQL Server text, and the map is shared static state
   * that getFunctionNameMap returns as is. A null value marks a function with no SQL Server
   * equivalent listed here. Values that already hold an opening parenthesis, such as the CONVERT
   * forms or RANK(), make getDatastoreColumnNameExpression skip adding its own "(".
   */
  private static HashMap<String, String> FUNCTION_NAME_MAP = new HashMap();
  static {
    //Numeric functions
    FUNCTION_NAME_MAP.put("CEIL", "CEILING");
    FUNCTION_NAME_MAP.put("COALESCE", "COALESCE");
    FUNCTION_NAME_MAP.put("DECODE", null);
    FUNCTION_NAME_MAP.put("LOG", null);
    FUNCTION_NAME_MAP.put("FLOOR", "FLOOR");
    // The stored value already has its empty argument list, so no "(" is added after it.
    FUNCTION_NAME_MAP.put("RANK", "RANK()");
    FUNCTION_NAME_MAP.put("SIGN", "SIGN");
    FUNCTION_NAME_MAP.put("ROUND", "ROUND");
    FUNCTION_NAME_MAP.put("ABS", "ABS");
    // TRUNC is sent to ROUND, the same target as ROUND itself.
    FUNCTION_NAME_MAP.put("TRUNC", "ROUND");
    //String functions
    FUNCTION_NAME_MAP.put("UPPER", "UPPER");
    FUNCTION_NAME_MAP.put("LOWER", "LOWER");
    FUNCTION_NAME_MAP.put("LTRIM", "LTRIM");
    FUNCTION_NAME_MAP.put("LPAD", null);
    FUNCTION_NAME_MAP.put("LTRIM_BLANK", "LTRIM");
    FUNCTION_NAME_MAP.put("RTRIM", "RTRIM");
    FUNCTION_NAME_MAP.put("RTRIM_BLANK", "RTRIM");
    FUNCTION_NAME_MAP.put("SOUNDEX", "SOUNDEX");
    FUNCTION_NAME_MAP.put("LENGTH", "LEN");
    // The trailing comma lets the caller's argument follow the target type inside one CONVERT
    // call.
    FUNCTION_NAME_MAP.put("TO_CHAR", "CONVERT(varchar(4000),");
    FUNCTION_NAME_MAP.put("TO_DATE", "CONVERT(datetime,");
    FUNCTION_NAME_MAP.put("TO_NUMBER", "CONVERT(real,");
    FUNCTION_NAME_MAP.put("SYSDATE", "GETDATE()");
    //Aggregate functions
    FUNCTION_NAME_MAP.put("AVG", "AVG");
    FUNCTION_NAME_MAP.put("MAX", "MAX");
    FUNCTION_NAME_MAP.put("MIN", "MIN");
    FUNCTION_NAME_MAP.put("SUM", "SUM");
    FUNCTION_NAME_MAP.put("COUNT", "COUNT");    
    FUNCTION_NAME_MAP.put("STDDEV", null);

    //Bitwise logical functions
    FUNCTION_NAME_MAP.put("BITAND", "&");

    //Reserved functions
    FUNCTION_NAME_MAP.put("NLSSORT", null);
    FUNCTION_NAME_MAP.put("NULLIF", "NULLIF");
    FUNCTION_NAME_MAP.put("NULL_VALUE", "ISNULL");
    FUNCTION_NAME_MAP.put("NVL", "ISNULL");

    FUNCTION_NAME_MAP.put("CONVERT", "CONVERT");
    FUNCTION_NAME_MAP.put("DATEDIFF", "DATEDIFF");

    //Infix functions
    FUNCTION_NAME_MAP.put("ADD", "+");
    FUNCTION_NAME_MAP.put("SUBTRACT", "-");
    FUNCTION_NAME_MAP.put("MULTIPLY", "*");
    FUNCTION_NAME_MAP.put("MOD", "%");
    FUNCTION_NAME_MAP.put("DIVIDE", "/");

    //Multi-datatype functions
    FUNCTION_NAME_MAP.put("CONCAT", "CONCAT");
    // Names containing "PK_" gain the $USER_NAME owner prefix in getSQLFunctionName, so these
    // become calls to functions qualified by that owner.
    FUNCTION_NAME_MAP.put("SUB_STRING", "WtPK_substr3");
    FUNCTION_NAME_MAP.put("IN_STRING", "WtPK_instr");
    FUNCTION_NAME_MAP.put("REVERSE", "REVERSE");
    // All six GET_ parts share DATEPART; the function name alone does not pick which part of the
    // date is read.
    FUNCTION_NAME_MAP.put("GET_SECONDS", "DATEPART");
    FUNCTION_NAME_MAP.put("GET_MINUTES", "DATEPART");
    FUNCTION_NAME_MAP.put("GET_HOURS", "DATEPART");
    FUNCTION_NAME_MAP.put("GET_DAY", "DATEPART");
    FUNCTION_NAME_MAP.put("GET_MONTH", "DATEPART");
    FUNCTION_NAME_MAP.put("GET_YEAR", "DATEPART");
    // Both time differences resolve to division, and infixMap maps them to DIVIDE as well.
    FUNCTION_NAME_MAP.put("TIME_DIFFERENCE_IN_DAY", "/");
    FUNCTION_NAME_MAP.put("TIME_DIFFERENCE_IN_HOUR", "/");

    FUNCTION_NAME_MAP.put("MATCH_STRING", "IBAValuesPK_getMatchingStringValue");
    FUNCTION_NAME_MAP.put("MATCH_NUMBER", "IBAValuesPK_getMatchingNumberValue");
    FUNCTION_NAME_MAP.put("MATCH_TIMESTAMP", 
                          "IBAValuesPK_getMatchingDateValue");
    FUNCTION_NAME_MAP.put("PREFIX", "WtPK_prefix");
    FUNCTION_NAME_MAP.put("PREFIX400", "WtPK_prefix400");
    
    FUNCTION_NAME_MAP.put("LOGINPROPERTY", "LOGINPROPERTY");

    // SQL Server xml exist method
    FUNCTION_NAME_MAP.put("XML_EXISTS", "exist");
    // SQL Server xml value method
    FUNCTION_NAME_MAP.put("XML_VALUE", "value");

    FUNCTION_NAME_MAP.put("OHASH", "CHECKSUM");


  }

  /**
   * Keys are functions that must be written as infix operators; the value is the operator they
   * reduce to, so the TIME_DIFFERENCE entries reduce to DIVIDE.
   */
  private static HashMap infixMap = new HashMap();
  static {
    infixMap.put("ADD", "ADD");
    infixMap.put("SUBTRACT", "SUBTRACT");
    infixMap.put("MULTIPLY", "MULTIPLY");
    infixMap.put("DIVIDE", "DIVIDE");
    infixMap.put("MOD", "MOD");
    infixMap.put("BITAND", "BITAND");

    infixMap.put("TIME_DIFFERENCE_IN_DAY", "DIVIDE");
    infixMap.put("TIME_DIFFERENCE_IN_HOUR", "DIVIDE");
  }
  
    /**
     * Only wt.pom.implicitTransactions is overridden, and it is forced to true whatever default
     * the caller passes; any other property returns defaultValue unchanged.
     */
    public boolean getPropertyDefault(String propertyName, boolean defaultValue) {
      boolean defaultPropertyValue = defaultValue;
      if ("wt.pom.implicitTransactions".equals(propertyName))
        defaultPropertyValue = true;
      return defaultPropertyValue;
    }
    
    /**
     * Supplies SQL Server driver defaults for three properties; every other name returns the
     * caller's defaultValue.
     */
    public String getPropertyDefault(String propertyName, String defaultValue) {
      String defaultPropertyValue = defaultValue;
      if ("wt.pom.jdbc.driver".equals(propertyName))
        defaultPropertyValue = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
      else if ("wt.pom.jdbc.url".equals(propertyName))
        defaultPropertyValue = "jdbc:sqlserver:";
      else if ("wt.pom.recoverableConnectionCodes".equals(propertyName))
        defaultPropertyValue = "6005";
      return defaultPropertyValue;
    }

    /**
     * Collects the unique computed columns first and then the non-unique ones into one list, and
     * returns null rather than an empty list when neither adds anything, so callers must check for
     * null.
     */
    public List<ComputedColumnInfo> getComputedColumns(BaseTableInfo info)
                     throws WTException {
      List<ComputedColumnInfo> ret = new ArrayList<ComputedColumnInfo>();
      DatastoreUtilities.buildComputedColumnsUnique(this, info, ret);
      DatastoreUtilities.buildComputedColumnsNonUnique(this, info, ret);
      if (ret.size() == 0) ret = null;
      return ret;
    }
  /**
   * Wraps the inherited lookup: any result containing "PK_" is turned into an owner-qualified
   * name. For example, if the lookup gives WtPK_instr, the result is $USER_NAME.WtPK_instr. A null
   * result is returned as is.
   */
  public String getSQLFunctionName(String httDBMSName) {
    String functionName = super.getSQLFunctionName(httDBMSName);
    if (functionName != null && functionName.indexOf("PK_") != -1)
      functionName = getUserDefinedNameExpression(functionName);
    return functionName;
  }

  /**
   * Returns the operator key from infixMap, e.g. DIVIDE for TIME_DIFFERENCE_IN_HOUR, or null when
   * the function is not infix.
   */
  public String getInfixOperator(String operator) {
    return (String)infixMap.get(operator);
  }

  /** Returns the given function name expression, with dots replaced by
    * underscores, prefixed with the $USER_NAME expression.
    */
  public String getUserDefinedNameExpression(String functionNameExpr) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(USER_NAME_EXPRESSION);
    buffer.append('.');
    buffer.append(functionNameExpr.replace('.', '_'));
    return buffer.toString();
  }

  public String getDateFormat() {
    return DATEFORMAT;
  }

  public String getUtilDateJavaParse() {
    return UTIL_DATE_JAVA_PARSE;
  }

  public String getDateJavaFormat() {
    return DATE_JAVA_FORMAT;
  }

  public Object getDateSQLFormat()
  {
    return DATE_SQL_FORMAT;
  }

  public String getTimeJavaFormat()
  {
    return TIME_JAVA_FORMAT;
  }

  public Object getTimeSQLFormat()
  {
    return TIME_SQL_FORMAT;
  }

  public String getTimeStampJavaFormat() {
    return TIMESTAMP_JAVA_FORMAT;
  }

  public Object getTimeStampSQLFormat() {
    return TIMESTAMP_SQL_FORMAT;
  }

  public String getSQLTypeString(int sqlType, int length)
  {
    return getSQLTypeString(sqlType, length, false);
  }

  /**
   * Maps a JDBC type code to a SQL Server column type and returns null for any code not listed.
   * CHAR and NCHAR ignore length and always give NCHAR(1).
   */
  public String getSQLTypeString(int sqlType, int length, boolean useVarchar)
  {
    String stringType = null;

    switch (sqlType) {
      // type code outside java.sql.Types
      case -767: {
        stringType = "VARCHAR(8000)";
        break;
      }
      case Types.CHAR:
      case Types.NCHAR: {
        stringType = "NCHAR(1)";
        break;
      }
      case Types.VARCHAR:
      case Types.NVARCHAR: {
        // Length arrives in bytes, so with multi-byte characters it is divided down to characters
        // using integer division; with MAX_BYTES_PER_CHAR of 3, a length of 300 gives 100.
        if( MAX_BYTES_PER_CHAR > 1 ) {  // multi-byte lang
          length = length  / MAX_BYTES_PER_CHAR;
        }
        // The character length is clamped to the range 1 to MAXSQLSTRINGSIZE, so zero or negative
        // lengths still give a valid type.
        if( length > MAXSQLSTRINGSIZE )
          length = MAXSQLSTRINGSIZE;
        else if( length < 1 )
          length = 1;
        // useVarchar only affects Types.VARCHAR; NVARCHAR requests stay Unicode even when it is
        // true.
        stringType = (( sqlType == Types.VARCHAR) && useVarchar) ?
        "VARCHAR(" + length + ")" : 
        "NVARCHAR(" + length + ")";
        break;
      }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        stringType = "DATETIME2";
        break;
      }
      case Types.NUMERIC: {
        stringType = "DECIMAL(" + MAX_DECIMAL_PRECISION + ")";
        break;
      }
      case Types.TINYINT:
      case Types.SMALLINT: {
        stringType = "SMALLINT";
        break;
      }
      case Types.BIT: {
        stringType = "TINYINT";
        break;
      }
      case Types.INTEGER: {
        stringType = "INT";
        break;
      }
      // type code outside java.sql.Types
      case -766:
      case Types.BIGINT: {
        stringType = "BIGINT";
        break;
      }
      case Types.FLOAT:
      case Types.REAL:  {
        stringType = "FLOAT(24)";
        break;
      }
      case Types.DOUBLE: {
        stringType = "FLOAT(53)";
        break;
      }
      case Types.LONGVARBINARY:
      case Types.BLOB: {
        stringType = "VARBINARY(max)";
        break;
      }
      case Types.CLOB:
        stringType = "VARBINARY(max)";break;
      case Types.SQLXML:
          stringType = "XML";break;
    }
    return stringType;
  }

  /**
   * Only VARCHAR has a limit here; every other type reports 0.
   */
  public int getMaxLength(int sqlType)
  {
    int maxLength = 0;
    switch (sqlType) {
      case Types.VARCHAR:
        maxLength = MAXSQLSTRINGSIZE;
        break;
    }
    return maxLength;
  }

  /** Returns SQL-specific prefix for a temporary table create DDL statement. 
   **/
  protected String getCreateTemporaryTableDDLPrefix() {
    // The "#" prefix names a local temporary table in SQL Server, so the table name is appended
    // directly after it.
    return "CREATE TABLE #";
  }

  protected Map<String, String> getFunctionNameMap() { return FUNCTION_NAME_MAP; }

  /**
   * Only expressions containing DECODE, in any case, are rewritten here; all others go to the
   * inherited translation. The loop walks the text one "(" at a time, moving translated text into
   * retVal and keeping the untranslated rest in columnName. Infix and DECODE calls are consumed
   * whole through getFullSubFunctionExpression and replaced by their operator or CASE form. For
   * example, with CEIL(DECODE(a,1,2)), CEIL is translated and followed by "(", then the DECODE
   * call is replaced as a whole.
   */
  public String getDatastoreColumnNameExpression(String columnName) {

    String sub = null;
    if ((columnName.toUpperCase().indexOf("DECODE") != -1)) {
      String retVal = "";
      while (columnName.indexOf("(") != -1) {
        String arg = columnName.substring(0, columnName.indexOf("("));
        String function = null, sqlFunction = null;

        // A comma before the next "(" means the function is a later argument of an enclosing call,
        // so the text up to and including that comma is kept and only the part after it is
        // translated.
        if (arg.lastIndexOf(",") >= 0) {
          function = arg.substring(arg.lastIndexOf(",") + 1).trim().toUpperCase();

          if (isInfix(function) || function.equals("DECODE")) {
            sub = getFullSubFunctionExpression(columnName);                
            String temp = null;
            if (isInfix(function)) {
              temp = getInFixExpression(sub);
            }
            else if (function.equals("DECODE")) {
              temp = getDecodeAsCaseExpression(sub);
            }

            retVal = retVal + " " + temp;
            // Drops exactly the text consumed as the sub-call, so the next pass starts right after
            // its closing parenthesis.
            columnName = columnName.substring(sub.length());                
          }
          else {
            sqlFunction = getSQLFunctionName(function);
            retVal = retVal + arg.substring(0, arg.lastIndexOf(",") + 1) + sqlFunction;
            if (sqlFunction.indexOf('(') < 0) 
              retVal += "(";
            // Only the function name and its "(" are consumed; its arguments stay in columnName
            // and are translated by later passes.
            columnName = columnName.substring(columnName.indexOf("(") + 1);
          }
        }
        else {
          function = arg.trim().toUpperCase();

          if (isInfix(function) || function.equals("DECODE")) {
            sub = getFullSubFunctionExpression(columnName);

            String temp = null; 
            if (isInfix(function)) {
              temp = getInFixExpression(sub);
            }
            else if (function.equals("DECODE")) {
              temp = getDecodeAsCaseExpression(sub);
            }

            retVal = retVal + " " + temp;
            columnName = columnName.substring(sub.length());                
          }
          else {
            sqlFunction = getSQLFunctionName(function);
            retVal += sqlFunction;
            if (sqlFunction.indexOf('(') < 0) 
              retVal += "(";

            columnName = columnName.substring(columnName.indexOf("(") + 1);
          }
        }
      }
      // Whatever follows the last "(", such as plain arguments and closing parentheses, is copied
      // unchanged.
      retVal += columnName;
      return retVal;
    }
    return super.getDatastoreColumnNameExpression(columnName);
  }

  /**
   * Gives the varchar width needed to hold a value of the given type as text, e.g. 12 for INTEGER
   * and 20 for dates; unlisted types give 0. VARCHAR uses its own length clamped to
   * 1..MAXSQLSTRINGSIZE, with no byte-to-character division.
   */
  public static int getVarcharLength(int sqlType, int length) {
    int varcharLength = 0;
    switch (sqlType) {
      case Types.BIT:
        varcharLength = 4;
        break;
      case Types.TINYINT:
      case Types.SMALLINT:
        varcharLength = 6;
        break;
      case Types.BIGINT:
        varcharLength = 20;
        break;
      case Types.CHAR:
        varcharLength = 1;
        break;
      case Types.NUMERIC:
        varcharLength = 40;
        break;
      case Types.INTEGER:
        varcharLength = 12;
        break;
      case Types.FLOAT:
      case Types.REAL:
        varcharLength = 60;
        break;
      case Types.DOUBLE:
        varcharLength = 60;
        break;
      case Types.VARCHAR:
        if( length > MAXSQLSTRINGSIZE )
          length = MAXSQLSTRINGSIZE;
        else if( length < 1 )
          length = 1;
        varcharLength = length;
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        varcharLength = 20;
        break;
    }
    return varcharLength;
  }

  /**
   * Matches the column name without regard to case and uses the first match; returns 0 when no
   * column matches.
   */
  public static int getColumnVarcharLength(BaseTableInfo info, String columnName) throws WTException {
    ColumnDescriptor[] columns = info.getColumnDescriptors();
    int length = 0;
    for (int i = 0; i < columns.length; i++) {
      if (columnName.equalsIgnoreCase(columns[i].getColumnName())) {
        length = getVarcharLength(columns[i].getSQLType(), columns[i].getLength());
        break;
      }
    }
    return length;
  }

  /**
   * Estimates the varchar width of the first argument of a function expression. When a "(" comes
   * after position 0 and a comma follows it, the leading call is inspected; otherwise the text
   * before the first comma is treated as a column name. Expressions containing a dot yield 0 in
   * the function branch.
   */
  public int getConvertedVarcharLen(BaseTableInfo info, String expression) throws WTException {
    int length = 0;
    if (expression.indexOf("(") > 0 && expression.indexOf(",") > expression.indexOf("(")) {
      String sub = getFullSubFunctionExpression(expression).trim();
      String function = sub.substring(0, sub.indexOf("(")).trim().toUpperCase();
      if (expression.indexOf(".") < 0) {
        // NVL and NULLIF take their width from their inner arguments, so the text between the
        // first "(" and the last ")" is measured again. For example, NVL(name,'x') recurses on
        // name,'x', which has no "(" and so resolves to the varchar length of column name.
        if (function.startsWith("NVL") || function.startsWith("NULLIF")) {
          length = getConvertedVarcharLen(info,
              expression.substring(expression.indexOf("(") + 1, expression.lastIndexOf(')')).trim());
        }
        else {
          // Other functions are sized by their result type: String results give the -1 marker,
          // BigDecimal results give 60, and anything else stays 0.
          Class<?> javaType = DatastoreFunction.getJavaType(function);
          if (javaType != null) {
            // -1 marks a String-typed function result
            if (javaType.getName().equals("java.lang.String"))
              length = -1;
            else if (javaType.getName().equals("java.math.BigDecimal"))
              length = 60;
          }
        }
      }
    }
    else {
      length = getColumnVarcharLength(info, expression.substring(0, expression.indexOf(",")).trim());
    }
    return length;
  }

  /**
   * The subdirectory is appended directly, so artifactsDir must already end with its separator.
   */
  public String getArtifactDir(String artifactsDir){
    String subDir = getArtifactSubDir();
    return ( artifactsDir + subDir );
  }

  /**
   * Sub-Directory (path) where SQL Server specific Artifacts are stored
   */
  public String getArtifactSubDir() {
    // Uses the runtime class name, so a subclass gets its own directory. For this class the tail
    // is SQLServer, and lowering its first three characters gives sqlServer.
    String dbType = WTStringUtilities.tail(getClass().getName(), '.');
    // make first 3 chars lower case - "SQL"
    return dbType.substring(0, 3).toLowerCase() + dbType.substring(3);
  }

  /**
   * The file group clause goes after the generic CREATE TABLE text built by the superclass; a null
   * fileGroup leaves that text unchanged.
   */
  public void buildCreateTableDDL(String tableName, String segment, String prefix, boolean temporary, 
    String fileGroup, String options, String policy, String classNameParam, StringBuilder buff) 
  throws WTException {
    super.buildCreateTableDDL(tableName, segment, prefix, temporary, fileGroup, options, policy, classNameParam, buff);
    if (fileGroup != null) {
      buff.append(" ON ").append(fileGroup);
    }    
  }
    
  /** Returns SQL-specific clause for create index statement.
   **/
  public void buildCreateIndexDDL(String indexName, String tableName, String segment, 
                                  String fileGroup, String options, StringBuilder buff)
  throws WTException {
    // As for tables, a non-null fileGroup adds " ON <fileGroup>" after the inherited CREATE INDEX
    // text.
    super.buildCreateIndexDDL(indexName, tableName, segment, fileGroup, options, buff);
    if (fileGroup != null) {
      buff.append(" ON ").append(fileGroup);
    }    
  }

  public String getSchemaUserPrefix() {
    return _getSchemaUserPrefix().toString();
  }

  /**
   * Builds [schemaUser].[name], e.g. [dbo].[Foo] when DB_SCHEMA_USER is dbo; the name is placed
   * between brackets as given.
   */
  public String getFullyQualifiedSchemaName(String schemaUserName) {
    StringBuilder buffer = _getSchemaUserPrefix();
    buffer.append(".[");
    buffer.append(schemaUserName);
    buffer.append(']');
    return buffer.toString();
  }

  /**
   * Returns a fresh builder holding [DB_SCHEMA_USER] on each call, so getFullyQualifiedSchemaName
   * can append to it without affecting later calls.
   */
  private StringBuilder _getSchemaUserPrefix() {
    StringBuilder buffer = new StringBuilder();
    buffer.append('[').append(DSProperties.DB_SCHEMA_USER).append(']');
    return buffer;
  }

}

package wt.dataservice;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * The result types of the SQL functions the server uses.
 */
final class DatastoreFunction {

  private static final List<String> STRING_FUNCTIONS = Arrays.asList("TO_CHAR", "UPPER", "LOWER", "LTRIM", "RTRIM",
      "LTRIM_BLANK", "RTRIM_BLANK", "LPAD", "SOUNDEX", "CONCAT", "SUB_STRING", "REVERSE", "PREFIX", "PREFIX400", "MATCH_STRING");
  private static final List<String> DATE_FUNCTIONS = Arrays.asList("TO_DATE", "SYSDATE", "MATCH_TIMESTAMP");

  private DatastoreFunction() {
  }

  /** String, Timestamp or BigDecimal; null for a name that is no function. */
  static Class<?> getJavaType(String function) {
    if (STRING_FUNCTIONS.contains(function)) {
      return String.class;
    }
    if (DATE_FUNCTIONS.contains(function)) {
      return Timestamp.class;
    }
    return function.matches("[A-Z_0-9]+") ? BigDecimal.class : null;
  }
}

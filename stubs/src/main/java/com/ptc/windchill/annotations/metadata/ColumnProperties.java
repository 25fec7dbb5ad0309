// Stand-in for the platform's database column settings of a generated property.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface ColumnProperties {
    String columnName() default "";
    ColumnType columnType() default ColumnType.DEFAULT;
    String defaultValue() default "";
    boolean index() default false;
    boolean persistent() default true;
    OracleTableSize oracleTableSize() default OracleTableSize.STANDARD;
}

// Stand-in for the platform's database table settings of a generated class.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface TableProperties {
    String tableName() default "";
    String tableSpaceName() default "";
    OracleTableSize oracleTableSize() default OracleTableSize.STANDARD;
    String compositeIndex1() default "";
    String compositeIndex2() default "";
    String compositeIndex3() default "";
    String compositeIndex4() default "";
    String compositeIndex5() default "";
    String compositeIndex6() default "";
    String compositeUnique1() default "";
}

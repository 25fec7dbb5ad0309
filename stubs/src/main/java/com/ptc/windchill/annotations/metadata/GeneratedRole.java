// Stand-in for the platform's description of a generated link role.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface GeneratedRole {
    String name() default "";
    Class<?> type() default Object.class;
    Class<?> referenceType() default Object.class;
    Cardinality cardinality() default Cardinality.MANY;
    boolean cascade() default false;
    boolean owner() default true;
    String javaDoc() default "";
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;
    PropertyAccessors[] accessors() default {};
    ColumnProperties[] columnProperties() default {};
}

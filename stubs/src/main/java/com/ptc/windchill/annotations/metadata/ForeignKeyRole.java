// Stand-in for the platform's description of the referenced side of a generated foreign key.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface ForeignKeyRole {
    String name();
    Class<?> type();
    Class<?> referenceType() default Object.class;
    boolean cascade() default false;
    boolean owner() default true;
    String javaDoc() default "";
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;
    PropertyAccessors[] accessors() default {};
    PropertyConstraints[] constraints() default {};
    ColumnProperties[] columnProperties() default {};
}

// Stand-in for the platform's description of a generated property.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface GeneratedProperty {
    String name();
    Class<?> type();
    String typeParameter() default "";
    String initialValue() default "";
    String javaDoc() default "";
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;
    PropertyAccessors[] accessors() default {};
    PropertyConstraints[] constraints() default {};
    ColumnProperties[] columnProperties() default {};
    boolean concrete() default true;
}

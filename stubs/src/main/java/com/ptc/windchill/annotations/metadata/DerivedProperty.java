// Stand-in for the platform's description of a generated property derived from another one.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface DerivedProperty {
    String name();
    String derivedFrom();
    Class<?> type() default String.class;
    String getBody() default "";
    String javaDoc() default "";
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;
    PropertyAccessors[] accessors() default {};
}

// Stand-in for the platform's description of the owning side of a generated foreign key.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface MyRole {
    String name() default "";
    Cardinality cardinality() default Cardinality.MANY;
    boolean cascade() default false;
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;
    PropertyAccessors[] accessors() default {};
}

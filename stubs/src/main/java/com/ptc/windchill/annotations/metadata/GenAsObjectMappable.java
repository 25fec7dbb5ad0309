// Stand-in for the platform's annotation from which the build generates the _X superclass of a class mapped into its owner'\''s columns.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenAsObjectMappable {
    Class<?> superClass() default Object.class;
    GeneratedProperty[] properties() default {};
    Serialization serializable() default Serialization.EXTERNALIZABLE_BASIC;
    long[] versions() default {};
}

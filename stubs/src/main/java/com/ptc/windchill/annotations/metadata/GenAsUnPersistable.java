// Stand-in for the platform's annotation from which the build generates the _X superclass of a non-persistent class.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface GenAsUnPersistable {
    Class<?> superClass() default Object.class;
    Class<?>[] interfaces() default {};
    GeneratedProperty[] properties() default {};
    Serialization serializable() default Serialization.EXTERNALIZABLE_BASIC;
    long[] versions() default {};
    boolean extendable() default false;
}

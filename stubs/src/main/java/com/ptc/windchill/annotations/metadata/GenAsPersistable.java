// Stand-in for the platform's annotation from which the build generates the _X superclass of a persistable class.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenAsPersistable {
    Class<?> superClass() default Object.class;
    Class<?>[] interfaces() default {};
    GeneratedProperty[] properties() default {};
    DerivedProperty[] derivedProperties() default {};
    GeneratedForeignKey[] foreignKeys() default {};
    TableProperties tableProperties() default @TableProperties;
    IconProperties iconProperties() default @IconProperties;
    Serialization serializable() default Serialization.EXTERNALIZABLE_BASIC;
    long[] versions() default {};
    boolean extendable() default false;
    int depthLock() default 0;
}

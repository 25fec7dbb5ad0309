// Stand-in for the platform's annotation from which the build generates the _X superclass of an enumerated type.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface GenAsEnumeratedType {
    SupportedAPI supportedAPI() default SupportedAPI.PRIVATE;

    /** The enumerated type _X extends, when not wt.fc.EnumeratedType itself. */
    Class<?> superClass() default wt.fc.EnumeratedType.class;
}

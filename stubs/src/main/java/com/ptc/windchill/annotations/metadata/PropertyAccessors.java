// Stand-in for the platform's access levels and setter exceptions of generated accessors.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface PropertyAccessors {
    GetAccess getAccess() default GetAccess.PUBLIC;
    SetAccess setAccess() default SetAccess.PUBLIC;
    Class<? extends Throwable>[] setExceptions() default { wt.util.WTPropertyVetoException.class };
}

// Stand-in for the platform's icons shown for a generated class.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface IconProperties {
    String standardIcon() default "";
    String openIcon() default "";
}

// Stand-in for the platform's value constraints of a generated property.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface PropertyConstraints {
    boolean required() default false;
    Changeable changeable() default Changeable.CHANGEABLE;
    StringCase stringCase() default StringCase.MIXED_CASE;
    int lowerLimit() default -1;
    int upperLimit() default -1;
}

// Stand-in for the platform's annotation naming the attributes that identify a record.
package com.ptc.windchill.bac.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Identity {
    String[] attributes();
}

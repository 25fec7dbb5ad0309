// Stand-in for the platform's annotation from which the build generates the _X superclass of a datastore sequence.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface GenAsDatastoreSequence {
    String objectName();
}

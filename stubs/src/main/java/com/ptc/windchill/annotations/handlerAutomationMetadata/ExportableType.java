// Stand-in for the platform's annotation from which the build generates the _X superclass of an import/export handler.
package com.ptc.windchill.annotations.handlerAutomationMetadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ExportableType {
    String handlerType();
    Class<?> className() default Object.class;
    String rootTag() default "";
    Class<?> superClass() default Object.class;
    boolean generateCode() default true;
    boolean isOnlyImport() default false;
    Class<?>[] preStoreAttributes() default {};
    Class<?>[] postStoreAttributes() default {};
}

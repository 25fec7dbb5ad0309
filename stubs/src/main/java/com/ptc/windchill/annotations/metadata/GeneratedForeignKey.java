// Stand-in for the platform's description of a generated foreign key association.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Target;

@Target({})
public @interface GeneratedForeignKey {
    String name() default "";
    ForeignKeyRole foreignKeyRole();
    MyRole myRole() default @MyRole;
    boolean myRoleIsRoleA() default true;
}

/*
 * Stand-in for Nutz MVC's @Param in the version the controllers were written against, which also
 * has `required`; no registry serves that version. It is compiled ahead of the Nutz jar and keeps
 * the members Nutz reads. A missing parameter is bound as null, so `required = false` needs no code.
 */
package org.nutz.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface Param {

    String value();

    String dfmt() default "";

    String df() default "//NOT EXIST IN//";

    String locale() default "";

    boolean array_auto_split() default true;

    boolean required() default true;
}

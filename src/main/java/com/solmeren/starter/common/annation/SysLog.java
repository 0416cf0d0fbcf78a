package com.solmeren.starter.common.annation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An operation log row is written for each call of the annotated handler (SysLogAspect).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SysLog {

    /** the operation */
    String value();

    /** the operation type: 9 login, 10 logout, 12 register, 13 forgot password, ... */
    int type();

    /** the module; blank takes the tags of the controller's Api */
    String module() default "";
}

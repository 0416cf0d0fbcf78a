package com.solmeren.starter.common.annation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The data rule (its code) that the annotated handler's WithDp queries apply; the header dataRuleCode overrides it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataRulePermission {

    String code() default "";
}

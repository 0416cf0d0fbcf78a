package com.solmeren.starter.plugins.cache.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 缓存KEY标识符 注解标示了在对应字段尚就是缓存的key 业务场景:可支持联合KEY的缓存
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdminCacheKey {
}

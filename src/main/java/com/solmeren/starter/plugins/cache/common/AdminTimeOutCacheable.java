/*
 * Adds a nullable epoch-millisecond expiry, and Cache.isExpire treats null as never expiring.
 */
package com.solmeren.starter.plugins.cache.common;

public interface AdminTimeOutCacheable extends AdminCacheable {

    Long getExpireTimestamp();

    void setExpireTimestamp(Long expireTimestamp);

}

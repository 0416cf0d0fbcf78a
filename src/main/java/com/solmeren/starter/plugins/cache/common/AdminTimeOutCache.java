/*
 * Holds an entry's expiry timestamp in epoch milliseconds, with equality based only on that
 * timestamp. equals, canEqual and hashCode agree, so two instances with the same timestamp compare
 * equal and hash alike.
 */
package com.solmeren.starter.plugins.cache.common;

/**
 * 内部缓存实现类
 *
 */
public class AdminTimeOutCache implements AdminTimeOutCacheable {


    /**
     * A primitive field, so the getter never returns null, and passing null to the setter throws
     * NullPointerException when it unboxes.
     */
    private long expireTimestamp;

    @Override
    public Long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public void setExpireTimestamp(Long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AdminTimeOutCache)) {
            return false;
        }
        AdminTimeOutCache other = (AdminTimeOutCache) o;
        // Asking the other object as well lets a subclass that overrides canEqual refuse equality
        // with a plain instance, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisExpireTimestamp = getExpireTimestamp();
        Object otherExpireTimestamp = other.getExpireTimestamp();
        if (thisExpireTimestamp == null ? otherExpireTimestamp != null
                : !thisExpireTimestamp.equals(otherExpireTimestamp)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AdminTimeOutCache;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object expireTimestampValue = getExpireTimestamp();
        // Example: timestamp 1000 gives 1 * 59 + 1000 = 1059.
        result = result * 59 + (expireTimestampValue == null ? 43 : expireTimestampValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AdminTimeOutCache(expireTimestamp=" + getExpireTimestamp() + ")";
    }
}

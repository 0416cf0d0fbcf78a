/*
 * Two read levels, L1 and L2, each holding a fixed description string.
 */
package com.solmeren.starter.plugins.cache.common.policy;

public enum GetPolicy {
    /**
     * 一级缓存
     */
    L1("一级缓存"),

    /**
     * 二级缓存
     */
    L2("二级缓存"),
    ;

    private String desc;

    GetPolicy(String desc) {
        this.desc = desc;
    }
}

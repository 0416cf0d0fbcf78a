/*
 * Write targets L1, L2 or ALL, and ALL's description says it sets both levels.
 */
package com.solmeren.starter.plugins.cache.common.policy;

public enum PutPolicy {
    /**
     * 一级
     */
    L1("一级缓存"),

    /**
     * 二级
     */
    L2("二级缓存"),

    /**
     * 一级和二级都设置
     */
    ALL("一级和二级缓存都设置"),
    ;

    private String desc;

    PutPolicy(String desc) {
        this.desc = desc;
    }
}

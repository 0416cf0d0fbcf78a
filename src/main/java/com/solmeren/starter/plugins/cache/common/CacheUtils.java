/*
 * Turns a cache value into its stored string form: a String unchanged, anything else serialized to
 * JSON by fastjson.
 */
package com.solmeren.starter.plugins.cache.common;

import com.alibaba.fastjson.JSON;

/**
 * 缓存工具
 */
public class CacheUtils {

    /**
     * 缓存值转为字符串：字符串原样返回，其他对象转为 json
     */
    public static String toString(Object val) {
        return val instanceof String ? (String) val : JSON.toJSONString(val);
    }
}

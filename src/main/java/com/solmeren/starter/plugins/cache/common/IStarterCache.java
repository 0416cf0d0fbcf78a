package com.solmeren.starter.plugins.cache.common;

import com.solmeren.starter.plugins.cache.common.policy.GetPolicy;
import com.solmeren.starter.plugins.cache.common.policy.PutPolicy;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存接口，定义了缓存操作的基本方法，包括放入、获取、失效存储缓存数据
 */
public interface IStarterCache {

    /**
     * Interface constants are implicitly public static final, so every implementation and caller
     * sees this same separator value.
     */
    String SPLIT = ":";

    /**
     * 设置缓存
     *
     * @param type 类型，如：RAPID_USER, RAPID_ROLE，RAPID_USER_INFO：用户信息
     * @param key  用户id
     * @param val  用户信息
     */
    void put(String type, Serializable key, Object val);


    /**
     * Overload that takes a Class as the type; how the class becomes a type name is up to each
     * implementation.
     */
    void put(Class<?> type, Serializable key, Object val);

    /**
     * 按存储策略设置缓存
     *
     * @param type      类型
     * @param key       key
     * @param val       值
     * @param putPolicy 存入一级、二级或两级缓存
     */
    void put(String type, Serializable key, Object val, PutPolicy putPolicy);

    /**
     * 设置缓存
     *
     * @param type  类型，如：RAPID_USER, RAPID_ROLE，RAPID_USER_INFO：用户信息
     * @param group 分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key   用户id
     * @param val   用户信息
     */
    void put(String type, String group, Serializable key, Object val);

    /**
     * 存入缓存
     *
     * @param key key
     * @param val 值
     * @param ttl 有效期（秒）
     */
    void putCache(String key, Object val, Integer ttl);

    /**
     * 设置缓存
     *
     * @param type  类型，如：RAPID_USER, RAPID_ROLE，RAPID_USER_INFO：用户信息
     * @param group 分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key   用户id
     * @param val   用户信息
     */
    void put(String type, Class<?> group, Serializable key, Object val);

    /**
     * 获取缓存
     *
     * @param type         类型，如：RAPID_USER, RAPID_ROLE，RAPID_USER_INFO：用户信息
     * @param key          用户id
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> T get(String type, Serializable key, Class<T> responseType);

    /**
     * 获取缓存
     *
     * @param key key
     * @return 返回json数据
     */
    String get(String key);

    /**
     * 获取缓存
     *
     * @param type         类型对象
     * @param key          用户id
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> T get(Class<?> type, Serializable key, Class<T> responseType);

    /**
     * 按获取策略获取缓存
     *
     * @param type         类型
     * @param key          key
     * @param responseType 返回类型
     * @param getPolicy    从一级或二级缓存获取
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> T get(String type, Serializable key, Class<T> responseType, GetPolicy getPolicy);

    <T> T get(Class<?> type, Serializable key, Class<T> responseType, GetPolicy getPolicy);

    /**
     * 获取缓存
     *
     * @param type         类型
     * @param group        分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key          用户id
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> T get(String type, String group, Serializable key, Class<T> responseType);

    /**
     * 获取缓存
     *
     * @param type         类型
     * @param group        分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key          用户id
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> T get(String type, Class<?> group, Serializable key, Class<T> responseType);

    /**
     * 模糊查询key
     *
     * @param searchKey 关键字
     * @return 匹配的key列表
     */
    List<String> fuzzyKey(String searchKey);

    /**
     * 获取所有分组的缓存
     *
     * @param type         类型
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> List<T> getAll(String type, Class<T> responseType);

    <T> List<T> getAll(Class<?> type, Class<T> responseType);

    /**
     * 获取所有分组的缓存
     *
     * @param type         类型
     * @param group        分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> List<T> getAll(String type, String group, Class<T> responseType);

    /**
     * 获取所有分组的缓存
     *
     * @param type         类型
     * @param group        分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    <T> List<T> getAll(String type, Class<?> group, Class<T> responseType);

    /**
     * 废弃key
     *
     * @param key key
     */
    void invalidate(String key);

    /**
     * 废弃缓存
     *
     * @param type 类型
     * @param key  用户id
     */
    void invalidate(String type, Serializable key);


    /**
     * Class-typed counterpart of invalidate(String, Serializable); implementations decide how the
     * class maps to a type.
     */
    void invalidate(Class<?> type, Serializable key);

    /**
     * 废弃缓存
     *
     * @param type  类型
     * @param group 分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key   用户id
     */
    void invalidate(String type, String group, Serializable key);

    /**
     * 废弃缓存
     *
     * @param type  类型
     * @param group 分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     * @param key   用户id
     */
    void invalidate(String type, Class<?> group, Serializable key);

    /**
     * 废弃所有分组的缓存
     *
     * @param type 类型
     */
    void invalidateAll(String type);

    /**
     * Class-typed counterpart of invalidateAll(String); as with the other Class overloads, the
     * mapping from class to type is left to the implementation.
     */
    void invalidateAll(Class<?> type);

    /**
     * 废弃所有分组的缓存
     *
     * @param type  类型
     * @param group 分组，如：USER_ID（分组，通过用户id可以快速获取）、前缀、TENANT_ID（分组，通过租户id可以快速获取）等
     */
    void invalidateAll(String type, String group);

    /**
     * 根据类型获取缓存过期时间
     *
     * @param type 类型
     * @return 过期时间
     */
    Long getTtl(String type);

    /**
     * 加载初始化数据到缓存中（InitDataLoader 在项目启动成功后调用）
     */
    void load();
}

package com.solmeren.starter.plugins.cache.common;

import com.solmeren.starter.plugins.cache.common.constant.CacheGetPolicy;
import com.solmeren.starter.plugins.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Cache operations keyed by entity class and tenant. Most reads and writes come as a pair: one
 * without a tenant and one with an explicit tenant. Some also take a CachePutPolicy or
 * CacheGetPolicy. The timed put takes a boxed Integer timeout, unlike the int in Cache.put.
 */
public interface IAdminCache {

    /**
     * 数据加载
     *
     * @param topics
     */
    void load(List<String> topics);

    /**
     * 根据绑定类加载所有数据
     *
     * @param classes
     */
    void loadAllByClass(List<Class> classes);

    /**
     * 重新订阅
     *
     * @param topics
     * @return
     */
    List<String> reSubscribe(List<String> topics);

    /**
     * 取消订阅
     *
     * @param topics
     */
    void unSubscribe(List<String> topics);

    /**
     * 往缓存添加数据
     *
     * @param entity
     */
    void put(AdminCacheable entity);


    /**
     * 往缓存添加数据
     *
     * @param entity
     */
    void put(AdminCacheable entity, CachePutPolicy putPolicy);

    /**
     * 往缓存添加数据并设置过期时间
     *
     * @param entity  实体
     * @param timeOut 过期时间
     * @param unit    过期时间单位
     */
    void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit);

    /**
     * 根据主键删除数据
     *
     * @param clazz
     * @param key
     */
    void remove(Class<?> clazz, Serializable key);

    /**
     * 根据租户id和主键删除数据
     *
     * @param clazz
     * @param tenant
     * @param key
     */
    void remove(Class<?> clazz, Serializable tenant, Serializable key);

    /**
     * 移除所有对应class的缓存数据
     *
     * @param clazz
     */
    void removeAll(Class<?> clazz);

    /**
     * 移除所属租户对应所有class的缓存数据
     *
     * @param clazz
     * @param tenant
     */
    void removeAll(Class<?> clazz, Serializable tenant);

    /**
     * 根据主键id从缓存中获取数据
     *
     * @param clazz
     * @param key
     * @param <T>
     * @return
     */
    <T> T get(Class<T> clazz, Serializable key);

    /**
     * 根据租户id和主键获取数据
     *
     * @param clazz
     * @param tenant
     * @param key
     * @param <T>
     * @return
     */
    <T> T get(Class<T> clazz, Serializable tenant, Serializable key);

    /**
     * 根据数据的class来获取key
     *
     * @param clazz
     * @return
     */
    Set<Serializable> getKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy);

    /**
     * 根据实体获取原始key
     *
     * @param clazz
     * @return
     */
    Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy);

    /**
     * 根据主键id从缓存中获取数据
     *
     * @param clazz
     * @param key
     * @param <T>
     * @return
     */
    <T> T get(Class<T> clazz, Serializable tenant, Serializable key, CacheGetPolicy getPolicy);


    /**
     * 获取所有该class的数据
     *
     * @param clazz
     * @param <T>
     * @return
     */
    <T> List<T> getAll(Class<T> clazz);

    /**
     * 获取所有该class的数据   如果是多租户应使用这个方法
     *
     * @param clazz
     * @param tenant
     * @param <T>
     * @return
     */
    <T> List<T> getAll(Class<T> clazz, Serializable tenant);

    <T> List<T> getAll(Class<T> clazz, Serializable tenant, CacheGetPolicy getPolicy);
}

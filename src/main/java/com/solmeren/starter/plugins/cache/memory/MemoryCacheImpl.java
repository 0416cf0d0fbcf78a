/*
 * Serves the IAdminCache contract from local memory by forwarding each storage, lookup and removal
 * call to the static methods of Cache, so this Spring bean keeps no state of its own. The loading
 * and subscription methods store nothing and only log an error. Put and get overloads that take a
 * CachePutPolicy or CacheGetPolicy drop that argument and make the same Cache call as the overload
 * without it.
 */
package com.solmeren.starter.plugins.cache.memory;

import com.solmeren.starter.plugins.cache.common.AdminCacheable;
import com.solmeren.starter.plugins.cache.common.AdminTimeOutCacheable;
import com.solmeren.starter.plugins.cache.common.Cache;
import com.solmeren.starter.plugins.cache.common.IAdminCache;
import com.solmeren.starter.plugins.cache.common.constant.CacheConstant;
import com.solmeren.starter.plugins.cache.common.constant.CacheGetPolicy;
import com.solmeren.starter.plugins.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desp  本地缓存实现
 **/
@Component(value = "memoryCacheImpl")
public class MemoryCacheImpl implements IAdminCache {
    private final static Logger log = LoggerFactory.getLogger(MemoryCacheImpl.class);

    @Override
    public void load(List<String> tenantList) {
        // Nothing is loaded here, so entries exist only after an explicit put; loadAllByClass
        // behaves the same way.
        log.error("基于内存的缓存暂时未实现数据自动加载");
    }

    @Override
    public void loadAllByClass(List<Class> classList) {
        log.error("基于内存的缓存暂时未实现数据自动加载");
    }

    @Override
    public List<String> reSubscribe(List<String> tenantList) {
        log.error("基于内存的缓存暂时不支持数据订阅");
        // Returns null instead of a list, so a caller that iterates the result has to check for
        // null first.
        return null;
    }

    @Override
    public void unSubscribe(List<String> tenantList) {
		log.error("基于内存的缓存暂时不支持数据取消订阅");
    }

    @Override
    public void put(AdminCacheable cache) {
        Cache.put(cache);
    }

    @Override
    public void put(AdminCacheable entity, CachePutPolicy storePolicy) {
        // storePolicy is not consulted, so any policy stores exactly as put(cache) does.
        Cache.put(entity);
    }

    @Override
    public void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit) {
        // timeOut and unit are handed to Cache unchanged.
        Cache.put(entity, timeOut, unit);
    }

    @Override
    public void remove(Class<?> clazz, Serializable key) {
        Cache.remove(clazz, key);
    }

    @Override
    public void remove(Class<?> clazz, Serializable tenant, Serializable key) {
        Cache.remove(clazz, tenant, key);
    }

    @Override
    public void removeAll(Class<?> clazz) {
        Cache.removeAll(clazz);
    }

    @Override
    public void removeAll(Class<?> clazz, Serializable tenant) {
        Cache.removeAll(clazz, tenant);
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable key) {
        return Cache.get(clazz, key);
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key) {
        return Cache.get(clazz, tenant, key);
    }

    @Override
    public Set<Serializable> getKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        // getPolicy is ignored; the key set depends only on the class and tenant.
        return Cache.getKeySet(clazz, tenant);
    }

    @Override
    public Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        return Cache.getOriginalKeySet(clazz, tenant);
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key, CacheGetPolicy getPolicy) {
        // Same lookup as the three-argument get, because getPolicy has no effect.
        return Cache.get(clazz, tenant, key);
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz) {
        // With no tenant given, entries are read under CacheConstant.DEFAULT_TENANT, so this
        // returns the same as getAll(clazz, DEFAULT_TENANT).
        return Cache.getAll(clazz, CacheConstant.DEFAULT_TENANT);
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
        return Cache.getAll(clazz, tenant);
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        // getPolicy is dropped, giving the same list as getAll(clazz, tenant).
        return Cache.getAll(clazz, tenant);
    }
}

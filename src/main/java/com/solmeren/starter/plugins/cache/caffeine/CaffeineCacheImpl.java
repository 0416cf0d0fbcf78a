/*
 * Provides the single-node IStarterCache backend by delegating every read, write, key search and
 * invalidation to the injected StarterL1Cache, with no second level behind it. Class-typed
 * overloads turn the class into its simple name and use that as the type namespace. Overloads that
 * take a prefix or a policy drop that argument, so the many signatures lead to a few L1 calls.
 * Spring registers the bean only when the selection property names this class or is absent, and
 * neither Redis implementation class is on the classpath.
 */
package com.solmeren.starter.plugins.cache.caffeine;

import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.plugins.cache.common.StarterL1Cache;
import com.solmeren.starter.plugins.cache.common.policy.GetPolicy;
import com.solmeren.starter.plugins.cache.common.policy.PutPolicy;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Because matchIfMissing is true, a deployment that sets no cache property gets this
 * implementation by default, provided both Redis classes are absent; setting the property to any
 * other value disables it.
 */
@Component
@ConditionalOnProperty(
        prefix = "gc.starter.component",
        name = "IStarterCache",
        havingValue = "CaffeineCacheImpl",
        matchIfMissing = true)
@ConditionalOnMissingClass({"com.solmeren.starter.plugins.cache.redis.RedisCacheImpl", "com.solmeren.starter.plugins.cache.redis.ctg.service.CtgRedisCacheImpl"})
public class CaffeineCacheImpl implements IStarterCache {
    private static final Logger log = LoggerFactory.getLogger(CaffeineCacheImpl.class);
    // Spring fills this field after construction, so it is still null while the constructor runs.
    @Autowired
    private StarterL1Cache l1;
    
    // The constructor only logs a startup banner and must not use l1, which is not yet injected.
    public CaffeineCacheImpl() {
        log.info("----------------------------------------");
        log.info("启用Caffeine缓存，属于单节点缓存");
        log.info("----------------------------------------");
    }
    
    @Override
    public void put(String type, Serializable key, Object val) {
        l1.put(type, key, val);
    }
    
    @Override
    public void put(Class<?> type, Serializable key, Object val) {
        // The class becomes its simple name, so put(Foo.class, k, v) and put("Foo", k, v) write
        // the same entry, and either get form can read it.
        l1.put(type.getSimpleName(), key, val);
    }
    
    // A single-node cache has one level, so every policy reads and writes L1; a null value (a refresh of an entry
    // this node does not hold) has nothing to put.
    @Override
    public void put(String type, Serializable key, Object val, PutPolicy putPolicy) {
        if (val != null) {
            l1.put(type, key, val);
        }
    }

    @Override
    public void put(String prefix, Class<?> type, Serializable key, Object val) {
        // The prefix is ignored, so an entry written under prefix "a" is found by a get with
        // prefix "b" or with no prefix at all.
        l1.put(type.getSimpleName(), key, val);
    }
    
    @Override
    public void putCache(String key, Object val, Integer ttl) {
        // This is the only write that passes a per-entry ttl to L1.
        l1.put(key, val, ttl);
    }
    
    @Override
    public Long getTtl(String key) {
        // TTL lookup is not supported by the local cache
        return null;
    }
    
    @Override
    public void put(String prefix, String type, Serializable key, Object val) {
        l1.put(type, key, val);
    }
    
    @Override
    public <T> T get(String type, Serializable key, Class<T> responseType) {
        return l1.get(type, key, responseType);
    }
    
    @Override
    public String get(String key) {
        return l1.get(key);
    }
    
    @Override
    public <T> T get(Class<?> type, Serializable key, Class<T> responseType) {
        return l1.get(type.getSimpleName(), key, responseType);
    }
    
    @Override
    public <T> T get(String type, Serializable key, Class<T> responseType, GetPolicy getPolicy) {
        // The getPolicy argument is not consulted, so this returns exactly what the three-argument
        // get returns.
        return l1.get(type, key, responseType);
    }

    @Override
    public <T> T get(Class<?> type, Serializable key, Class<T> responseType, GetPolicy getPolicy) {
        return l1.get(type.getSimpleName(), key, responseType);
    }

    @Override
    public <T> T get(String prefix, String type, Serializable key, Class<T> responseType) {
        return l1.get(type, key, responseType);
    }
    
    @Override
    public <T> T get(String prefix, Class<?> type, Serializable key, Class<T> responseType) {
        return l1.get(type.getSimpleName(), key, responseType);
    }
    
    @Override
    public List<String> fuzzyKey(String searchKey) {
        // How searchKey is matched is left entirely to L1; no type or prefix is added here.
        return l1.fuzzyKey(searchKey);
    }
    
    @Override
    public <T> List<T> getAll(String type, Class<T> responseType) {
        return l1.getAll(type, responseType);
    }
    
    @Override
    public <T> List<T> getAll(Class<?> type, Class<T> responseType) {
        // The class is reduced to its simple name, as in the typed puts, so this lists the same
        // values as getAll("Foo", ...).
        return l1.getAll(type.getSimpleName(), responseType);
    }
    
    @Override
    public <T> List<T> getAll(String prefix, String type, Class<T> responseType) {
        return l1.getAll(type, responseType);
    }
    
    @Override
    public <T> List<T> getAll(String prefix, Class<?> type, Class<T> responseType) {
        return l1.getAll(type.getSimpleName(), responseType);
    }
    
    @Override
    public void invalidate(String key) {
        // This removes by a bare key, unlike the typed overloads that follow, which remove one key
        // inside a type namespace.
        l1.invalidate(key);
    }
    
    @Override
    public void invalidate(String type, Serializable key) {
        l1.invalidate(type, key);
    }
    
    @Override
    public void invalidate(Class<?> type, Serializable key) {
        l1.invalidate(type.getSimpleName(), key);
    }
    
    @Override
    public void invalidate(String prefix, String type, Serializable key) {
        l1.invalidate(type, key);
    }
    
    @Override
    public void invalidate(String prefix, Class<?> type, Serializable key) {
        l1.invalidate(type.getSimpleName(), key);
    }
    
    @Override
    public void invalidateAll(String type) {
        l1.invalidateAll(type);
    }
    
    @Override
    public void invalidateAll(Class<?> type) {
        l1.invalidateAll(type.getSimpleName());
    }
    
    @Override
    public void invalidateAll(String prefix, String type) {
        // The prefix is dropped, so this clears the same namespace as invalidateAll(type) whatever
        // prefix is given.
        l1.invalidateAll(type);
    }

    @Override
    public void load() {
        // The method only logs, so calling it at startup leaves L1 unchanged.
        log.info("Caffeine缓存为单节点缓存，启动时没有需要加载的数据");
    }
}

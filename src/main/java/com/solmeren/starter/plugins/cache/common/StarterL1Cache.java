/*
 * Keeps values in memory in two levels of Caffeine caches: a static outer cache maps each type, or
 * for the ttl variant of put each key, to an inner cache of key-to-value entries. A type's inner
 * cache is built lazily on its first put, with write expiry taken from that type's configured ttl.
 * Gets and invalidations only read the outer cache and never create inner caches. Because the
 * outer cache is static, every instance shares the same entries. Lookups by key alone scan every
 * inner cache.
 */
package com.solmeren.starter.plugins.cache.common;

import com.solmeren.starter.plugins.cache.common.config.StarterCacheConfig;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheTypeConfig;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class StarterL1Cache {

    /**
     * Read only while an inner cache is being built, so a type's ttl is fixed by the config at the
     * time of its first put.
     */
    @Autowired
    private StarterCacheConfig cacheConfig;

    // 最外层的一级缓存，存放的是 type → 二级缓存 的映射
    private static final Cache<Serializable, Cache<Serializable, Object>> L1 = Caffeine
            .newBuilder()
            .build();

    /**
     * 缓存放入
     *
     * @param type 类型
     * @param key  key
     * @param val  值
     */
    public void put(String type, Serializable key, Object val) {
        // Spring's Assert throws IllegalArgumentException for a null value before any cache is
        // touched.
        Assert.isTrue(val != null, "缓存的 value 不能为空");
        // The loader runs only when the type is absent, so a later put to the same type reuses the
        // existing inner cache and its expiry.
        Cache<Serializable, Object> cache = L1.get(type, k -> {
            StarterCacheTypeConfig typeConfig = cacheConfig.getTypeConfigMap().get(type);
            // For example, a ttl of 60 expires entries 60 seconds after each write, while a
            // missing config or a null, 0 or negative ttl gives entries no expiry.
            if (typeConfig != null && null != typeConfig.getTtl() && typeConfig.getTtl() > 0) {
                //获取过期时间
                Integer ttl = typeConfig.getTtl();
                return Caffeine
                        .newBuilder()
                        .expireAfterWrite(ttl, TimeUnit.SECONDS)
                        .build();
            } else {
                return Caffeine
                        .newBuilder()
                        .build();
            }
        });
        cache.put(key, val);
    }

    /**
     * 缓存放入
     *
     * @param key key
     * @param val 值
     * @param ttl 有效期（秒），-1表示永不过期
     */
    public void put(String key, Object val, Integer ttl) {
        Assert.isTrue(val != null, "缓存的 value 不能为空");
        // The key serves as both the outer key and the inner key, so each key gets its own inner
        // cache. The ttl is applied only when that cache is first created, and a null ttl throws
        // NullPointerException at the comparison in that case.
        Cache<Serializable, Object> cache = L1.get(key, k -> {
            if (ttl == -1) {
                return Caffeine
                        .newBuilder()
                        .build();
            } else {
                return Caffeine
                        .newBuilder()
                        .expireAfterWrite(ttl, TimeUnit.SECONDS)
                        .build();
            }
        });
        // The value is stored after CacheUtils.toString, so get(key) returns that same string
        // form.
        cache.put(key, CacheUtils.toString(val));
    }

    /**
     * 模糊查询
     *
     * @param searchKey key
     * @return 包含该关键字的key列表
     */
    public List<String> fuzzyKey(String searchKey) {
        List<String> keyList = Lists.newArrayList();
        // A case-sensitive substring match over every inner cache. An empty searchKey matches
        // every key, and a key held under several types is added once per type.
        L1.asMap().forEach((k, cache) -> {
            if (cache != null) {
                cache.asMap().forEach((key, val) -> {
                    if (key.toString().indexOf(searchKey) != -1) {
                        keyList.add(key.toString());
                    }
                });
            }
        });
        return keyList;
    }

    /**
     * 获取缓存
     *
     * @param type         类型
     * @param key          key
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    public <T> T get(String type, Serializable key, Class<T> responseType) {
        Cache<Serializable, Object> cache = L1.getIfPresent(type);
        if (cache == null) {
            return null;
        }
        Object val = cache.getIfPresent(key);
        if (val == null) {
            return null;
        }
        // The value is cast without checking responseType, so a mismatch surfaces as
        // ClassCastException at the caller.
        return (T) val;
    }

    /**
     * 获取缓存
     *
     * @param key key
     * @return 返回类型
     */
    public String get(String key) {
        List<String> list = Lists.newArrayList();
        // Every inner cache holding the key is converted, and only the first is returned. When the
        // key exists under several types, which one comes first follows the map's iteration order.
        L1.asMap().forEach((k, cache) -> {
            if (cache != null) {
                Object val = cache.getIfPresent(key);
                if (val != null) {
                    list.add(CacheUtils.toString(val));
                }
            }
        });
        return list.isEmpty() ? null : list.get(0);
    }


    /**
     * 获取所有分组的缓存
     *
     * @param type         类型
     * @param responseType 返回类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    public <T> List<T> getAll(String type, Class<T> responseType) {
        // An unknown type yields a new empty list, not null.
        Cache<Serializable, Object> cache = L1.getIfPresent(type);
        if (cache == null) {
            return Lists.newArrayList();
        }
        List<T> respList = Lists.newArrayList();
        cache.asMap().forEach((k, val) -> {
            respList.add((T) val);
        });
        return respList;
    }

    /**
     * 在所有类型的缓存中废弃该key
     *
     * @param key key
     */
    public void invalidate(String key) {
        // Removes only the entries, and the emptied inner caches stay in the outer cache.
        L1.asMap().forEach((k, cache) -> {
            if (cache != null) {
                cache.invalidate(key);
            }
        });

    }

    /**
     * 废弃缓存
     *
     * @param type 类型
     * @param key  key
     */
    public void invalidate(String type, Serializable key) {
        Cache<Serializable, Object> cache = L1.getIfPresent(type);
        if (cache == null) {
            return;
        }
        cache.invalidate(key);
    }

    /**
     * 废弃所有分组的缓存
     *
     * @param type 类型
     */
    public void invalidateAll(String type) {
        // Clears the entries but keeps the inner cache, so later puts still use the expiry chosen
        // when it was created.
        Cache<Serializable, Object> cache = L1.getIfPresent(type);
        if (cache == null) {
            return;
        }
        cache.invalidateAll();
    }


}

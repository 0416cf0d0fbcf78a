/*
 * A process-wide in-memory store held in static concurrent maps and keyed first by tenant, then by
 * simple class name, then by entry key. put reads the key and tenant from annotated fields through
 * reflectCacheField. It creates any missing inner maps under one shared lock and lets
 * AdminCacheCallBackContext veto the write, while remove notifies the callback before deleting.
 * Reads walk the same three levels. Expiry is lazy: get and getAll evict entries whose timestamp
 * has passed, but the key-set methods never check it.
 */
package com.solmeren.starter.plugins.cache.common;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.plugins.cache.common.annotation.AdminCacheKey;
import com.solmeren.starter.plugins.cache.common.annotation.AdminCacheTenantId;
import com.solmeren.starter.plugins.cache.common.callback.AdminCacheCallBackContext;
import com.solmeren.starter.plugins.cache.common.constant.CacheConstant;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 这是内部的缓存实体
 * <p>
 * 为了避免相同类型的对象被其他租户获取到 因此增加租户的隔离
 * <p>
 * 非租户相关的配置表等, 统一存放到default_tenant下
 *
 */
public class Cache {

    private static final Logger log = LoggerFactory.getLogger(Cache.class);

    /**
     * 租户缓存数据
     * 结构: {tenantId: {className: {key: obj}}}
     */
    private static final Map<Serializable, Map<Serializable, Map<Serializable, AdminCacheable>>>
            TENANT_CACHE = new ConcurrentHashMap<>();


    /**
     * This one lock guards only the creation of missing inner maps, for every tenant and class;
     * reads and writes to maps that already exist take no lock.
     */
    private static ReentrantLock lock = new ReentrantLock();

    private static final Map<Class, Map<Class, Field>> REFLECT_FIELD_MAP = Maps.newConcurrentMap();

    /**
     * 过滤字段
     *
     * @param t
     * @return
     */
    public static AdminCacheField reflectCacheField(AdminCacheable t) {
        AdminCacheField cacheField = new AdminCacheField();
        // On a miss the class hierarchy is scanned and values are read during the scan. On a hit
        // the values are read through the stored fields without scanning again.
        Map<Class, Field> fieldMap = REFLECT_FIELD_MAP.get(t.getClass());
        if (fieldMap == null) {
            fieldMap = Maps.newHashMap();
            Class clazz = t.getClass();
            // Walks from the runtime class up to, but not including, Object. A superclass field
            // with the same annotation is met later, so it overwrites both the map entry and the
            // value taken from the subclass.
            while (clazz != null && !"java.lang.Object".equals(clazz.getName())) {
                Field[] declaredFields = clazz.getDeclaredFields();
                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    // A field that carries both annotations counts only as the key, because the
                    // tenant check sits in the else branch.
                    AdminCacheKey cacheKey = field.getAnnotation(AdminCacheKey.class);
                    if (cacheKey != null) {
                        fieldMap.put(AdminCacheKey.class, field);
                        try {
                            // Throws ClassCastException if the field value is not Serializable. An
                            // access error is only logged and leaves the key unset.
                            cacheField.setKey((Serializable) field.get(t));
                        } catch (IllegalAccessException e) {
                            log.error(ExceptionUtils.getStackTrace(e));
                        }
                    } else {
                        AdminCacheTenantId cacheTenantId = field.getAnnotation(AdminCacheTenantId.class);
                        if (cacheTenantId != null) {
                            fieldMap.put(AdminCacheTenantId.class, field);
                            try {
                                cacheField.setTenantId((Serializable) field.get(t));
                            } catch (IllegalAccessException e) {
                                log.error(ExceptionUtils.getStackTrace(e));
                            }
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }
            // Two threads making a first call at once may both scan; the later put replaces an
            // equivalent map.
            REFLECT_FIELD_MAP.put(t.getClass(), fieldMap);
        } else {
            Field cacheKeyField = fieldMap.get(AdminCacheKey.class);
            if (cacheKeyField != null) {
                try {
                    cacheField.setKey((Serializable) cacheKeyField.get(t));
                } catch (IllegalAccessException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                }
            }
            Field cacheTenantIdField = fieldMap.get(AdminCacheTenantId.class);
            if (cacheTenantIdField != null) {
                try {
                    cacheField.setTenantId((Serializable) cacheTenantIdField.get(t));
                } catch (IllegalAccessException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                }
            }
        }

        //这是必须存在的字段
        Field cacheKeyField = fieldMap.get(AdminCacheKey.class);
        // Checked only after the field map has been stored, so a class without the key annotation
        // is recorded and then throws on every call.
        if (cacheKeyField == null) {
            throw new GlobalException("必须在字段上设置@AdminCacheKey注解");
        }

        return cacheField;
    }

    /**
     * 获取缓存数据引用
     * @return
     */
    public static Map<Serializable, Map<Serializable, Map<Serializable, AdminCacheable>>> getData() {
        // Returns the live map, not a copy, so callers who change it bypass both the lock and the
        // callbacks.
        return TENANT_CACHE;
    }

    /**
     * 添加数据到缓存
     *
     * @param entity
     */
    public static AdminCacheField put(AdminCacheable entity) {
        AdminCacheField cacheField = reflectCacheField(entity);
        // Double-checked creation: the unlocked get is the fast path. The re-check under the lock
        // stops two threads from each installing a map, which would lose one thread's entries.
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(cacheField.getTenantId());
        if (cacheMap == null) {
            try {
                lock.lock();
                cacheMap = TENANT_CACHE.get(cacheField.getTenantId());
                if (cacheMap == null) {
                    cacheMap = new ConcurrentHashMap<>(16);
                    TENANT_CACHE.put(cacheField.getTenantId(), cacheMap);
                }
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
                // On failure the entity is not stored, but its extracted fields are still
                // returned.
                return cacheField;
            } finally {
                lock.unlock();
            }
        }
        // Keyed by simple name, matching the clazz.getSimpleName() lookups that the readers and
        // removers use.
        String simpleClassName = entity.getClass().getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(simpleClassName);
        if (map == null) {
            try {
                lock.lock();
                map = cacheMap.get(simpleClassName);
                if (map == null) {
                    map = new ConcurrentHashMap<>(16);
                    cacheMap.put(simpleClassName, map);
                }
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
                return cacheField;
            } finally {
                lock.unlock();
            }
        }
        // Runs after both inner maps exist and can veto the write by returning false; the returned
        // fields do not show which outcome happened.
        boolean continuePut = AdminCacheCallBackContext.putCallBack(entity);
        if (continuePut) {
            // Overwrites any existing entry with the same key.
            map.put(cacheField.getKey(), entity);
        }
        return cacheField;
    }


    /**
     * 添加数据并设置超时
     *
     * @param entity
     * @param timeOut
     * @param unit
     * @return
     */
    public static AdminCacheField put(AdminTimeOutCacheable entity, int timeOut, TimeUnit unit) {
        // Expiry is absolute: a timeout of 5 SECONDS at now = 1,000,000 ms stores 1,005,000, and
        // isExpire reports true once the clock passes that value.
        entity.setExpireTimestamp(System.currentTimeMillis() + unit.toMillis(timeOut));
        return put(entity);
    }

    /**
     * 移除数据
     *
     * @param clazz
     * @param key
     */
    public static void remove(Class<?> clazz, Serializable key) {
        // Without a tenant, the entry is looked up under CacheConstant.DEFAULT_TENANT.
        remove(clazz, CacheConstant.DEFAULT_TENANT, key);
    }

    /**
     * 根据指定租户id 移除数据
     *
     * @param clazz
     * @param tenant
     * @param key
     */
    public static void remove(Class<?> clazz, Serializable tenant, Serializable key) {
        // The callback fires before the lookup, so it runs even when nothing is cached for that
        // tenant, class or key.
        AdminCacheCallBackContext.removeCallBack(clazz, tenant, key);
        // A null tenant throws NullPointerException here, since ConcurrentHashMap rejects null
        // lookups.
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        if (cacheMap == null) {
            return;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return;
        }
        map.remove(key);
    }

    /**
     * 移除所有数据
     *
     * @param clazz
     */
    public static void removeAll(Class<?> clazz) {
        removeAll(clazz, CacheConstant.DEFAULT_TENANT);
    }

    /**
     * 根据指定租户id移除所有数据
     *
     * @param clazz
     * @param tenant
     */
    public static void removeAll(Class<?> clazz, Serializable tenant) {
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        if (cacheMap == null) {
            return;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return;
        }
        // Empties the inner map in place rather than removing it, so the empty map stays
        // registered under the class name; no remove callback fires.
        Iterator<Map.Entry<Serializable, AdminCacheable>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * 获取所有key(带有前缀的key)
     *
     * @param clazz
     * @return
     */
    public static Set<Serializable> getKeySet(Class clazz, Serializable tenant) {
        // A missing level yields a new empty HashSet. Otherwise the result is the live key view of
        // the inner map, so removing from it evicts entries, and expired entries are still listed.
        Set<Serializable> keySet = Sets.newHashSet();
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        if (cacheMap == null) {
            return keySet;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return keySet;
        }
        return map.keySet();
    }

    /**
     * 获取去掉前缀后的原始key
     *
     * @param clazz
     * @param tenant
     * @return
     */
    public static Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant) {
        Set<Serializable> keySet = Sets.newHashSet();
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        if (cacheMap == null) {
            return keySet;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return keySet;
        }
        Set<Serializable> keySets = map.keySet();
        Iterator<Serializable> it = keySets.iterator();
        while (it.hasNext()) {
            Serializable key = it.next();
            // Keeps the third ':'-separated segment of each key, so 'a:b:c:d' yields 'c'. Keys
            // that produce the same segment collapse into one, and a key with fewer than two
            // colons throws ArrayIndexOutOfBoundsException.
            keySet.add(key.toString().split(":")[2]);
        }
        return keySet;
    }


    /**
     * 从缓存中直接获取数据
     *
     * @param clazz
     * @param key
     * @param <T>
     * @return
     */
    public static <T> T get(Class<T> clazz, Serializable key) {
        return get(clazz, CacheConstant.DEFAULT_TENANT, key);
    }

    /**
     * 根据指定租户id获取数据
     *
     * @param clazz
     * @param tenant
     * @param key
     * @param <T>
     * @return
     */
    public static <T> T get(Class<T> clazz, Serializable tenant, Serializable key) {
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        if (cacheMap == null) {
            return null;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return null;
        }
        // A null key throws NullPointerException, because the inner map is a ConcurrentHashMap.
        AdminCacheable adminCacheable = map.get(key);
        if (adminCacheable == null) {
            return null;
        }
        // An expired entry is removed on read, so later calls miss it without checking the
        // timestamp again.
        if (isExpire(adminCacheable)) {
            map.remove(key);
            return null;
        }
        // The cast is unchecked, so a type mismatch only surfaces as ClassCastException where the
        // caller uses the result.
        return (T) adminCacheable;
    }

    /**
     * 从缓存中获取所有数据
     *
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> getAll(Class<T> clazz) {
        return getAll(clazz, CacheConstant.DEFAULT_TENANT);
    }

    /**
     * 从缓存中根据指定租户id获取所有数据
     *
     * @param clazz
     * @param tenant
     * @param <T>
     * @return
     */
    public static <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
        Map<Serializable, Map<Serializable, AdminCacheable>> cacheMap = TENANT_CACHE.get(tenant);
        // Unlike the key-set methods, a missing tenant or class returns null rather than an empty
        // list.
        if (cacheMap == null) {
            return null;
        }
        String type = clazz.getSimpleName();
        Map<Serializable, AdminCacheable> map = cacheMap.get(type);
        if (map == null) {
            return null;
        }
        List<AdminCacheable> list = new ArrayList<>(map.size());
        Iterator<Map.Entry<Serializable, AdminCacheable>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Serializable, AdminCacheable> next = it.next();
            AdminCacheable adminCacheable = next.getValue();
            if (adminCacheable == null) {
                it.remove();
                continue;
            }
            // Expired entries are evicted through the iterator while the list is built. The
            // capacity hint counted them, so the list can end up shorter than that hint.
            if (isExpire(adminCacheable)) {
                it.remove();
                continue;
            }
            list.add(adminCacheable);
        }
        return (List<T>) list;
    }

    /**
     * 判断缓存是否过期
     *
     * @param t
     * @return
     */
    public static boolean isExpire(AdminCacheable t) {
        // Only timed entries can expire. A null timestamp never expires, and at exactly the expiry
        // millisecond the entry is still live, because the test is strictly greater.
        if (t instanceof AdminTimeOutCacheable) {
            Long expireTimestamp = ((AdminTimeOutCacheable) t).getExpireTimestamp();
            if (expireTimestamp != null) {
                if (System.currentTimeMillis() > expireTimestamp) {
                    return true;
                }
            }
        }
        return false;
    }

}

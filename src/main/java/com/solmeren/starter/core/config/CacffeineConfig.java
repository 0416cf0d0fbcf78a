/*
 * Backs Spring caching with Caffeine using one fixed cache, named after the category entity's
 * simple class name. It holds up to 100000 entries, drops each after ten idle minutes and
 * refreshes it ten minutes after a write.
 */
package com.solmeren.starter.core.config;

import com.solmeren.starter.common.entity.SysCategoryEntity;
import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CacffeineConfig {

    @Bean
    public CacheManager cacheManagerWithCaffeine(){
        CaffeineCacheManager cacheManager = new CaffeineCacheManager();
        Caffeine caffeine = Caffeine.newBuilder()
                .initialCapacity(100)
                .maximumSize(100000)
                .expireAfterAccess(10, TimeUnit.MINUTES)
                .refreshAfterWrite(10, TimeUnit.MINUTES);

        cacheManager.setCaffeine(caffeine);
        // refreshAfterWrite only works with a loader, so the manager builds loading caches from
        // this one.
        cacheManager.setCacheLoader(cacheLoader());
        List<String> names = new ArrayList<>();
        names.add(SysCategoryEntity.class.getSimpleName());
        // Fixing the names makes the manager static, so a request for any other cache name gets no
        // cache.
        cacheManager.setCacheNames(names);
        cacheManager.setAllowNullValues(false);
        return cacheManager;
    }


    public CacheLoader<Object, Object> cacheLoader(){
        return new CacheLoader<Object, Object>() {

            @Override
            public Object load(Object key) throws Exception {
                // A null result counts as a miss, so nothing is stored for the key.
                return null;
            }

            @Override
            public Object reload(Object key, Object oldValue) throws Exception {
                // A refresh keeps the current value instead of loading a new one.
                return oldValue;
            }
        };
    }


}

/*
 * Runs once after Spring Boot startup as a CommandLineRunner with order 20 and calls the injected
 * cache's load(). The bean is created when gc.starter.cache.initLoad is true or absent, so setting
 * it to false skips this startup load.
 */
package com.solmeren.starter.plugins.cache.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 在项目启动成功后，加载初始化数据到缓存中
 */
@ConditionalOnProperty(prefix = "gc.starter.cache", name = "initLoad", havingValue = "true", matchIfMissing = true)
@Component
@Order(20)
public class InitDataLoader implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(InitDataLoader.class);

    /**
     * Spring sets this field when it builds the bean, so an instance made by hand has it null.
     */
    @Autowired
    private IStarterCache starterCache;

    @Override
    public void run(String... args) throws Exception {
        log.info("系统启动成功后，会自动加载缓存数据到当前服务中，如果不需要加载或自定义加载，可设置 gc.starter.cache.initLoad=false");
        starterCache.load();
    }
}

/*
 * Supplies two MyBatis-Plus beans, a DataPermissionPaginationInterceptor for paged queries and a
 * StarterSqlInjector. Both are skipped together when gc.starter.component.SysMyBatisPlusBeanConfig
 * is set to anything other than SysMyBatisPlusBeanConfig; a missing property keeps them.
 */
package com.solmeren.starter.core.mp.config;

import com.solmeren.starter.common.mybatis.parser.UdalCountSqlParser;
import com.solmeren.starter.core.mp.injector.StarterSqlInjector;
import com.solmeren.starter.core.mp.plugins.DataPermissionPaginationInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Mybatis Plus 自定义的Bean配置，该bean仅针对Mybatis Plus自身加载，如果其他数据库ORM框架，需要在自身配置中配置.<br />
 */
@Configuration
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysMyBatisPlusBeanConfig", havingValue = "SysMyBatisPlusBeanConfig", matchIfMissing = true)
public class SysMyBatisPlusBeanConfig {
    private static final Logger log = LoggerFactory.getLogger(SysMyBatisPlusBeanConfig.class);

    /**
     * 分页插件, 修复了 count 查询未携带数据规则权限问题
     *
     */
    @Bean
    public DataPermissionPaginationInterceptor paginationInterceptor(@Autowired(required = false) UdalCountSqlParser udalCountSqlParser) {
        log.info("----------------------------------------");
        log.info("启用 默认 Mybatis Plus 分页插件，修复了 count 查询未携带数据规则权限问题");
        DataPermissionPaginationInterceptor paginationInterceptor = new DataPermissionPaginationInterceptor();
        // The parser is injected with required = false, so it is null when no UdalCountSqlParser
        // bean exists. In that case the interceptor keeps the count parser it was constructed
        // with, and only a parser that is present replaces it.
        if (udalCountSqlParser != null) {
            paginationInterceptor.setCountSqlParser(udalCountSqlParser);
        }
        log.info("----------------------------------------");
        return paginationInterceptor;
    }

    /**
     * The statements of the mappers, with the *WithDp ones of BaseDao.
     */
    @Bean
    public StarterSqlInjector starterSqlInjector() {
        return new StarterSqlInjector();
    }
}

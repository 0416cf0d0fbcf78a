/*
 * Creates the StarterMetaObjectHandler bean from the GlobalConfig bean and is loaded through the
 * @Import on EnableStarterMeta.
 */
package com.solmeren.starter.core.mp.meta;

import com.solmeren.starter.common.config.GlobalConfig;

import org.springframework.context.annotation.Bean;

/**
 * mybatis plus的字段填充
 *
 */
public class StarterMetaConfiguration {

    @Bean
    public StarterMetaObjectHandler starterMetaObjectHandler(GlobalConfig globalConfig) {
        return new StarterMetaObjectHandler(globalConfig);
    }

}

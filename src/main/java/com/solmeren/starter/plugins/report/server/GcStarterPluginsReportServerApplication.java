/*
 * Starts the report server as a Spring Boot application that scans the report and shared starter
 * packages, registers MyBatis mappers from three DAO packages, and enables scheduling, async
 * methods and caching; main calls the config generator before the Spring context starts.
 */
package com.solmeren.starter.plugins.report.server;

import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.core.mp.meta.EnableStarterMeta;
import com.solmeren.starter.core.utils.ConfigGenerateCli;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * DataSource auto-configuration is off, so the mappers below need a DataSource bean defined within
 * the scanned packages.
 */
@SpringBootApplication(exclude = {
        DataSourceAutoConfiguration.class
}, scanBasePackages = {"com.solmeren.starter.plugins.report", "com.solmeren.starter"})
@EnableStarterMeta
@MapperScan({"com.solmeren.starter.plugins.report.service.dao", "com.solmeren.starter.core.dao",
        "com.solmeren.starter.plugins.quartz.service.dao"})
@EnableScheduling
@EnableAsync
@EnableCaching
public class GcStarterPluginsReportServerApplication {

    // Passes the same command-line arguments to both the config generator and Spring.
    public static void main(String[] args) {
        // Runs before SpringApplication.run, so its work with the listed config file names returns
        // before Spring loads any configuration.
        ConfigGenerateCli.generate(args, GlobalConst.ConfigFile.SYS_CONFIG_FILE_NAME_LIST);
        SpringApplication.run(GcStarterPluginsReportServerApplication.class, args);
    }
}

package com.solmeren.starter.plugins.xxl.job.config;

import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Settings xxl.job.*: the xxl-job admin server (address, sign-in, the token it shares with its executors) and this
 * program's executor, which runs the @XxlJob handlers (XxlJobSample) when the admin triggers them.
 */
@Data
@Configuration(proxyBeanMethods = false)
@ConfigurationProperties(prefix = "xxl.job")
public class XxlJobConfig {

    private String accessToken;

    private Admin admin = new Admin();

    private Executor executor = new Executor();

    @Data
    public static class Admin {
        /** the admin's base address (comma-separated when there are several; the client calls the first) */
        private String addresses;

        private String username;

        private String password;
    }

    @Data
    public static class Executor {
        private String appname;

        private String ip;

        /** 0: the first free port from 9999 */
        private int port;

        private String logPath;
    }

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor() {
        XxlJobSpringExecutor xxlJobExecutor = new XxlJobSpringExecutor();
        xxlJobExecutor.setAdminAddresses(admin.getAddresses());
        xxlJobExecutor.setAccessToken(accessToken);
        xxlJobExecutor.setAppname(executor.getAppname());
        xxlJobExecutor.setIp(executor.getIp());
        xxlJobExecutor.setPort(executor.getPort());
        xxlJobExecutor.setLogPath(executor.getLogPath());
        return xxlJobExecutor;
    }

    /** lets Jackson write the org.json JSONObject of R<JSONObject> as the JSON it holds */
    @Bean
    public JsonOrgModule jsonOrgModule() {
        return new JsonOrgModule();
    }
}

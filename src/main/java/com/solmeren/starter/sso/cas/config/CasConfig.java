/*
 * Binds the `cas.*` properties that give the CAS server address, this application's callback
 * service path and the UI path, and the path used to validate tickets, which defaults when not
 * configured.
 */
package com.solmeren.starter.sso.cas.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "cas")
@Data
public class CasConfig {


    /**
     * cas 认证服务url前缀
     */
    private String serverUrlPrefix;
    /**
     * cas 认证服务url后缀
     */
    private String service;
    /**
     * ui地址
     */
    private String uiUrl;
    /**
     * 票据校验后缀
     */
    private String serviceValidateSuffix = "/p3/serviceValidate";

}

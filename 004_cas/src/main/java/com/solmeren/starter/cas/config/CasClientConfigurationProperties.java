package com.solmeren.starter.cas.config;

import javax.validation.constraints.NotNull;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from the cas.* properties. Because ignoreUnknownFields is false, an unknown key under that
 * prefix fails startup.
 */
@Data
@ConfigurationProperties(prefix = "cas", ignoreUnknownFields = false)
public class CasClientConfigurationProperties {

    @NotNull
    private boolean enable;

    @NotNull
    private String serverUrlPrefix;

    @NotNull
    private String serverLoginUrl;

    @NotNull
    private String serverName;

    @NotNull
    private String uiUrl;

    private String ignorePattern;

    private String ignoreUrlPatternType;

    private String appId;


}

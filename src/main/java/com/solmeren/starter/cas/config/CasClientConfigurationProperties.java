package com.solmeren.starter.cas.config;

import javax.validation.constraints.NotNull;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from the cas.* properties, which the sign-in of sso.cas (CasConfig) shares: keys of the other stay unknown here.
 */
@Data
@ConfigurationProperties(prefix = "cas")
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

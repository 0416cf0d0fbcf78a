/*
 * Builds the MinioClient bean that the upload service injects, with the configured URL parsed as
 * its endpoint and the configured access and secret keys as its credentials.
 */
package com.solmeren.starter.plugins.oss.minio.config;

import io.minio.MinioClient;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MinIoBeanConfig {
    private static final Logger log = LoggerFactory.getLogger(MinIoBeanConfig.class);

    @Bean
    public MinioClient minioClient(MinIoConfig minIoConfig) {
        HttpUrl httpUrl = HttpUrl.parse(minIoConfig.getUrl());
        return MinioClient.builder().endpoint(httpUrl).credentials(minIoConfig.getAccessKey(), minIoConfig.getSecretKey()).build();
    }
}

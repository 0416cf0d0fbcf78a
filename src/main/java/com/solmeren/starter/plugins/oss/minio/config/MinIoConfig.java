package com.solmeren.starter.plugins.oss.minio.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * MinIO 配置: the S3 server the MinIO plugin uploads to, bound from gc.starter.oss.minio.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "gc.starter.oss.minio")
public class MinIoConfig {

    /**
     * 服务地址, an absolute http or https address
     */
    private String url;

    private String accessKey;

    private String secretKey;

    /**
     * 上传的桶
     */
    private String bucket;
}

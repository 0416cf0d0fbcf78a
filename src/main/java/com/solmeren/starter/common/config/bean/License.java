package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class License {

    private String appKey;

    private String appSecret;

    /** the licence server's verify address; the fixed address in LicenseVerify when blank */
    private String url;
}

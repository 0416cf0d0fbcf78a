package com.solmeren.starter.common.config;

import lombok.Data;

/**
 * Paths (comma separated, Ant patterns) whose R data is answered AES-encrypted with key and iv.
 */
@Data
public class ResponseEncrypt {

    private String path;

    private String key;

    private String iv;
}

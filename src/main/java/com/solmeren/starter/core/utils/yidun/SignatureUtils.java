package com.solmeren.starter.core.utils.yidun;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Signs the parameters of a YiDun SMS request: hex MD5 of every name and value in name order, then the secret key.
 */
public class SignatureUtils {

    private SignatureUtils() {
    }

    public static String genSignature(String secretKey, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            sb.append(param.getKey()).append(param.getValue() == null ? "" : param.getValue());
        }
        sb.append(secretKey);
        return DigestUtils.md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}

package com.solmeren.uc.sdk;

import cn.hutool.crypto.SecureUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * The signature of a call between the services and the user centre: HMAC-SHA256 (hex) with the app secret over the
 * signed headers, sorted by name and joined as name=value&amp;... Both the caller and the called side compute it.
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String sign(Map<String, String> header, String secret) {
        String content = new TreeMap<>(header).entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        return SecureUtil.hmacSha256(secret).digestHex(content);
    }
}

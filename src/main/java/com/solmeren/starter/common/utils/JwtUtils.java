package com.solmeren.starter.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Reads the claims of a JWT without checking its signature.
 */
public final class JwtUtils {

    private JwtUtils() {
    }

    /**
     * @return the payload's claims, null when the token is no JWT
     */
    public static JSONObject parseWithOutValidate(String token) {
        try {
            String payload = token.split("\\.")[1];
            return new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}

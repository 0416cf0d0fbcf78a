/*
 * Encrypts UTF-8 text with AES in CBC mode and PKCS5 padding, then returns the ciphertext as
 * standard Base64.
 */
package com.solmeren.starter.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the given key and iv (16, 24 or 32 bytes and 16 bytes), Base64 text out.
 */
public final class AesEncryptUtil {

    private AesEncryptUtil() {
    }

    public static String encrypt(String data, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and iv are the raw UTF-8 bytes of the strings. The key must come to 16, 24 or 32
        // bytes and the iv to 16, or init throws a GeneralSecurityException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

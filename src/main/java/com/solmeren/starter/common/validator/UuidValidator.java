package com.solmeren.starter.common.validator;

import java.util.regex.Pattern;

/**
 * Is a string a UUID (32 hex digits, with or without the four hyphens).
 */
public class UuidValidator {

    private static final Pattern UUID = Pattern.compile("^[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}$");

    public static boolean isValid(String uuid) {
        return uuid != null && UUID.matcher(uuid).matches();
    }
}

/*
 * Wraps the commons-lang3 blank check in a nested class named String.
 */
package com.solmeren.starter.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用工具
 */
public class GlobalUtils {

    public static class String {

        public static boolean isBlank(java.lang.String value) {
            return StringUtils.isBlank(value);
        }
    }
}

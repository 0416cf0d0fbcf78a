package com.solmeren.starter.common.utils;

import eu.bitwalker.useragentutils.UserAgent;

/**
 * The browser named by a User-Agent header.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    public static String getBrowserName(String userAgent) {
        return UserAgent.parseUserAgentString(userAgent).getBrowser().getName();
    }
}

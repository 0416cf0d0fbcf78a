/*
 * Per-thread store for the current request's token, where set, get and remove touch only the
 * calling thread's value. CloudStarterTokenFilter pairs set with remove around each request.
 */
package com.solmeren.starter.cloud.security.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @description : 用于存放请求中的token，线程隔离
*/
public class CloudStarterTokenHolder {
    private static final Logger log = LoggerFactory.getLogger(CloudStarterTokenHolder.class);
    public static final ThreadLocal<String> TOKEN_THREAD = new ThreadLocal<>();

    public static String get() {
        return TOKEN_THREAD.get();
    }

    public static void set(String token) {
        TOKEN_THREAD.set(token);
    }

    public static void remove() {
        TOKEN_THREAD.remove();
    }

}

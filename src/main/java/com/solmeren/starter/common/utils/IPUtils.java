package com.solmeren.starter.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The client address of a call, through the proxies' forwarding headers.
 */
public final class IPUtils {

    private static final String[] HEADERS = {"x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"};

    private IPUtils() {
    }

    /**
     * @return the client's address (the first of the forwarded chain)
     */
    public static String getIp(HttpServletRequest request) {
        return StringUtils.substringBefore(getIp(request, ","), ",");
    }

    /**
     * @return the forwarded chain (client first) joined by the separator, else the remote address
     */
    public static String getIp(HttpServletRequest request, String separator) {
        for (String header : HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return String.join(separator, StringUtils.stripAll(ip.split(",")));
            }
        }
        return request.getRemoteAddr();
    }
}

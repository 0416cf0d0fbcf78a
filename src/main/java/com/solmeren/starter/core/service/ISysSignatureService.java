package com.solmeren.starter.core.service;

import javax.servlet.http.HttpServletRequest;

/**
 * The signature of a call from another service (the u-* headers that FeignRequestFilter sets).
 */
public interface ISysSignatureService {

    /**
     * Fails (GlobalException 401) unless the call carries the signed headers, an app key of the settings and the
     * signature of that app's secret.
     */
    void validateSignature(HttpServletRequest request);
}

/*
 * Validates a signed service-to-service call. It collects five required u-* headers and picks the
 * configured App whose appKey equals u-appKey. It then recomputes the signature with that app's
 * secret through SignUtils and compares the result with the u-signature header. Each failure is a
 * GlobalException with code 401, which reaches ShiroAuthFilter as the cause of the login failure,
 * so its message is shown to the caller.
 */
package com.solmeren.starter.core.service.impl;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.App;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.core.service.ISysSignatureService;
import com.solmeren.uc.sdk.SignUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Checks the u-* headers of a signed call with the secret of its app key (gc.starter.app.*).
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysSignatureService", havingValue = "SysSignatureServiceImpl", matchIfMissing = true)
public class SysSignatureServiceImpl implements ISysSignatureService {

    private static final Logger log = LoggerFactory.getLogger(SysSignatureServiceImpl.class);

    /** the headers that the signature covers */
    private static final String[] SIGNED_HEADERS = {"u-uname", "u-appKey", "u-once", "u-sign", "u-timestamp"};

    @Resource
    private GlobalConfig globalConfig;

    @Override
    public void validateSignature(HttpServletRequest request) {
        Map<String, String> header = new HashMap<>();
        // A missing or blank header fails at once and names the header; for example, a call
        // without u-once is refused before any app lookup.
        for (String name : SIGNED_HEADERS) {
            String value = request.getHeader(name);
            if (StringUtils.isBlank(value)) {
                throw new GlobalException("签名信息不完整，缺少 " + name, 401);
            }
            header.put(name, value);
        }
        // The first app in the configuration whose key matches wins; a key matching none throws
        // 401.
        App app = globalConfig.getApp().values().stream()
                .filter(a -> header.get("u-appKey").equals(a.getAppKey()))
                .findFirst()
                .orElseThrow(() -> new GlobalException("未知的 appKey", 401));
        // The signature covers the five collected headers, u-sign among them, and is compared with
        // the separate u-signature header, which is not itself in the map.
        if (!SignUtils.sign(header, app.getAppSecret()).equals(request.getHeader("u-signature"))) {
            // Only the app key and user name are logged, never the secret or the signature.
            log.error("签名校验失败, appKey = {}, uname = {}", header.get("u-appKey"), header.get("u-uname"));
            throw new GlobalException("签名校验失败", 401);
        }
    }
}

/*
 * Loads the weak-password list once at startup and answers membership checks from memory. The bean
 * is active when gc.starter.component.IWeakPwdService is missing or equals WeakPwdServiceImpl.
 */
package com.solmeren.starter.common.module.secure.service.impl;

import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.core.service.ISysLoginAuthService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * The weak passwords of classpath weak-pwd.txt (one a line), each kept plain and encoded as clients send passwords.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IWeakPwdService", havingValue = "WeakPwdServiceImpl", matchIfMissing = true)
public class WeakPwdServiceImpl implements IWeakPwdService {

    /**
     * Filled only by load and read only by exist.
     */
    private final Set<String> weakPwdSet = new HashSet<>();

    @Resource
    private ISysLoginAuthService loginAuthService;

    /**
     * Runs after injection, so loginAuthService is set before encry is called. If weak-pwd.txt is
     * missing, getInputStream throws and bean creation fails.
     */
    @PostConstruct
    public void load() throws IOException {
        try (InputStream in = new ClassPathResource("weak-pwd.txt").getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (StringUtils.isNotBlank(line)) {
                    weakPwdSet.add(line.trim());
                    // Storing the encoded form too lets exist match a password in either form
                    // without encoding it at check time. For example, the line " 123456 " adds
                    // both "123456" and its encry result.
                    weakPwdSet.add(loginAuthService.encry(line.trim()));
                }
            }
        }
    }

    @Override
    public boolean exist(String password) {
        // Blank or null input returns false before the set is consulted.
        return StringUtils.isNotBlank(password) && weakPwdSet.contains(password);
    }
}

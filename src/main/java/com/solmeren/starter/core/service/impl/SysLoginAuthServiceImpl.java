package com.solmeren.starter.core.service.impl;

import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysLoginAuthService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.shiro.crypto.hash.Sha256Hash;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Passwords travel and are stored encoded as hex SHA-256(hex SHA-256(pwd) + pwd), the form in which the login page
 * sends them (see the default password check of the account login); a login matches the stored value.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysLoginAuthService", havingValue = "SysLoginAuthServiceImpl", matchIfMissing = true)
public class SysLoginAuthServiceImpl implements ISysLoginAuthService {

    @Override
    public String encry(String password) {
        return new Sha256Hash(new Sha256Hash(password).toHex() + password).toHex();
    }

    @Override
    public boolean auth(String password, SysUserEntity user) {
        if (password == null || user.getPassword() == null) {
            return false;
        }
        return MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), user.getPassword().getBytes(StandardCharsets.UTF_8));
    }
}

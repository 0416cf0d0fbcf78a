package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserEntity;

/**
 * 登录密码处理
 */
public interface ISysLoginAuthService {

    /**
     * 密码编码: the form in which clients send a password and users store it
     * @param password 明文密码
     * @return 编码后的密码
     */
    String encry(String password);

    /**
     * 校验登录密码
     * @param password 客户端提交的(已编码)密码
     * @param user 用户
     * @return 密码是否正确
     */
    boolean auth(String password, SysUserEntity user);
}

package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserEntity;

/**
 * 登录失败处理
 */
public interface ISysLoginErrorService {

    /**
     * 记录一次密码错误
     * @param sysUser 用户
     * @return 剩余可重试次数, 0 表示账号已被锁定
     */
    Integer errorLoginHandle(SysUserEntity sysUser);
}

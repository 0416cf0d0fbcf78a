package com.solmeren.starter.core.service;

import com.solmeren.starter.core.dto.SysForgotPwdDto;

/**
 * 找回密码
 */
public interface ISysForgetPwdService {

    /**
     * 向账号发送验证码
     * @param method 1 邮箱, 2 手机号
     * @param uuid 本次找回的标识
     * @param account 邮箱或手机号
     */
    void sendCaptcha(Integer method, String uuid, String account);

    /**
     * 校验验证码并修改密码
     * @param forgotPwdDto uuid, 验证码和新密码
     */
    void changePwd(SysForgotPwdDto forgotPwdDto);
}

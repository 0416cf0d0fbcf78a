package com.solmeren.starter.core.service;

/**
 * 短信发送
 */
public interface ISysSmsService {

    /**
     * 发送验证码短信
     * @param phone 手机号
     * @param captcha 验证码
     * @return 是否发送成功
     */
    boolean sendCaptcha(String phone, String captcha);
}

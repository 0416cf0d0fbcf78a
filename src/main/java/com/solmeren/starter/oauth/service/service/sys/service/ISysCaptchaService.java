package com.solmeren.starter.oauth.service.service.sys.service;

/**
 * 验证码逻辑接口
 */
public interface ISysCaptchaService {

    /**
     * 保存验证码
     * @param uuid 验证码标识
     * @param code 验证码
     */
    void saveCaptcha(String uuid, String code);

    /**
     * 验证验证码是否有效
     */
    void validate(String uuid, String code);

}

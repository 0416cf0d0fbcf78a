package com.solmeren.starter.common.module.login.cache;

/**
 * The cache type (its simple name) of the SMS captcha codes, under the purpose prefix and the phone number.
 */
public class SysSmsCaptchaCache {
}

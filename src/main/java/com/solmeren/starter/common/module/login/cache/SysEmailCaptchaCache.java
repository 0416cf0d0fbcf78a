package com.solmeren.starter.common.module.login.cache;

/**
 * The cache type (its simple name) of the e-mail captcha codes, under the purpose prefix and the address.
 */
public class SysEmailCaptchaCache {
}

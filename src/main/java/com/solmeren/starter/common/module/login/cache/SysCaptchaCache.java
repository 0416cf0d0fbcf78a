package com.solmeren.starter.common.module.login.cache;

/**
 * The cache type (its simple name) of the image captcha codes, under the captcha uuid.
 */
public class SysCaptchaCache {
}

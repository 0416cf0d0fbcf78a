package com.solmeren.starter.common.validator.group;

/**
 * Validation group: Captcha.
 */
public interface Captcha {
}

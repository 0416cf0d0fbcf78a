package com.solmeren.starter.common.validator.group;

/**
 * Validation group of the captcha fields, checked when the captcha is on.
 */
public interface Captcha {
}

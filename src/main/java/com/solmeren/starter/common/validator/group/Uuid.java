package com.solmeren.starter.common.validator.group;

/**
 * Validation group of the captcha uuid, checked when the captcha is on.
 */
public interface Uuid {
}

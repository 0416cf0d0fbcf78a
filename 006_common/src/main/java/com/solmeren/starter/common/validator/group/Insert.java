package com.solmeren.starter.common.validator.group;

/**
 * Validation group: Insert.
 */
public interface Insert {
}

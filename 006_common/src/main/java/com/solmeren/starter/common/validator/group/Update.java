package com.solmeren.starter.common.validator.group;

/**
 * Validation group: Update.
 */
public interface Update {
}

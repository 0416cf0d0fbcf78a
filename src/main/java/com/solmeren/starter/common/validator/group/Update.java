package com.solmeren.starter.common.validator.group;

/**
 * Validation group of the checks on an update.
 */
public interface Update {
}

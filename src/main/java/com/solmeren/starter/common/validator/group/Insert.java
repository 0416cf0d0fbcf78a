package com.solmeren.starter.common.validator.group;

/**
 * Validation group of the checks on an insert.
 */
public interface Insert {
}

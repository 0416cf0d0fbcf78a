package com.solmeren.starter.common.validator.group;

/**
 * Validation group: Uuid.
 */
public interface Uuid {
}

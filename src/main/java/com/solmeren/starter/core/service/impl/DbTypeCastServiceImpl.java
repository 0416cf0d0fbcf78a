/*
 * Supplies the default IDbTypeCastService, active when gc.starter.component.IDbTypeCastService is
 * unset or names this class, and casts an int for SQL as a decimal string.
 */
package com.solmeren.starter.core.service.impl;

import com.solmeren.starter.core.service.IDbTypeCastService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * MySQL/MariaDB compare numbers with varchar columns as written
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IDbTypeCastService", havingValue = "DbTypeCastServiceImpl", matchIfMissing = true)
public class DbTypeCastServiceImpl implements IDbTypeCastService {

    @Override
    public String cast(int value) {
        // For example, 42 becomes "42" and -7 becomes "-7".
        return String.valueOf(value);
    }
}

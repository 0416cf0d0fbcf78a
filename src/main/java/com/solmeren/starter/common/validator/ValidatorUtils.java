/*
 * Validates an object against its Bean Validation constraints for the given groups, or the Default
 * group when none are given. The message of one violation is thrown as a 400 GlobalException.
 */
package com.solmeren.starter.common.validator;

import com.solmeren.starter.common.exception.GlobalException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Checks a bean against its constraint annotations: the first violation is thrown as GlobalException.
 */
public class ValidatorUtils {

    /**
     * One validator from the default factory serves all calls; Validator instances are
     * thread-safe.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    public static void validateEntity(Object object, Class<?>... groups) {
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(object, groups);
        if (!violations.isEmpty()) {
            throw new GlobalException(violations.iterator().next().getMessage(), 400);
        }
    }
}

package com.solmeren.starter.common.exception;

import com.solmeren.starter.common.vo.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a GlobalException thrown by a handler as R with its code and message.
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(GlobalException.class)
    public R<Object> handleGlobalException(GlobalException e) {
        log.warn("{}", e.getMessage());
        return R.error(e.getCode(), e.getMessage());
    }
}

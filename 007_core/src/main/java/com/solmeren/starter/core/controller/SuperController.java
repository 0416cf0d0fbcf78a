package com.solmeren.starter.core.controller;

import com.solmeren.starter.common.vo.R;

/**
 * Base of the controllers: their successful answers.
 */
public abstract class SuperController {

    protected <T> R<T> success() {
        return R.success();
    }

    protected <T> R<T> success(T data) {
        return R.success(data);
    }
}

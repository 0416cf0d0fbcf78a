package com.solmeren.starter.core.controller;

import com.solmeren.starter.common.vo.R;

import java.util.Arrays;
import java.util.List;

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

    /**
     * the ids of a path value, several separated by "-"
     */
    protected List<String> convert(String idStr) {
        return Arrays.asList(idStr.split("-"));
    }
}

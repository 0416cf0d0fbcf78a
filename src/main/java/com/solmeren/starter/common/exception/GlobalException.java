package com.solmeren.starter.common.exception;

import com.solmeren.starter.common.vo.R;

/**
 * A business error: its message and code reach the client as R.
 */
public class GlobalException extends RuntimeException {

    private final int code;

    public GlobalException(String msg) {
        this(msg, R.ERROR);
    }

    public GlobalException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.solmeren.starter.common.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * The answer of every endpoint: code 200 is success, data carries the result, encry tells that data is AES-encrypted.
 */
@Data
public class R<T> {

    public static final int SUCCESS = 200;

    public static final int ERROR = 500;

    private int code = SUCCESS;

    private String msg = "success";

    /** read from JSON as T (a Feign client's R<X>), not as the Object that setData takes */
    @JsonProperty
    private T data;

    private boolean encry;

    public R() {
    }

    public R(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> R<T> success() {
        return new R<>(SUCCESS, "success", null);
    }

    public static <T> R<T> success(T data) {
        return new R<>(SUCCESS, "success", data);
    }

    public static <T> R<T> error() {
        return error(ERROR, "error");
    }

    public static <T> R<T> error(String msg) {
        return error(ERROR, msg);
    }

    public static <T> R<T> error(int code, String msg) {
        return new R<>(code, msg, null);
    }

    @JsonIgnore
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }
}

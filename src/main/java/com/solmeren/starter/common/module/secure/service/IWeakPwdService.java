package com.solmeren.starter.common.module.secure.service;

/**
 * 弱密码库
 */
public interface IWeakPwdService {

    /**
     * 是否弱密码
     * @param password 密码, plain or in the encoded form that clients send
     * @return 在弱密码库中则为 true
     */
    boolean exist(String password);
}

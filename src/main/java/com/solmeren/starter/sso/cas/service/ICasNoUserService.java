/*
 * Contract for handling a CAS validation result whose user has no matching local account.
 */
package com.solmeren.starter.sso.cas.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预留处理当cas返回结果没有本地用户时的方法处理接口
 *
 */
public interface ICasNoUserService {

    void handle(HttpServletRequest request, HttpServletResponse response, String ticket, String serviceResponse);

}

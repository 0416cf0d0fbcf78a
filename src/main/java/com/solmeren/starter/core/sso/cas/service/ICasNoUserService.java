package com.solmeren.starter.core.sso.cas.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICasNoUserService {

    /**
     * 处理CAS登录成功但本系统不存在该用户的情况
     * @param request 请求
     * @param response 响应流
     * @param ticket  当前ticket
     * @param serviceResponse CAS服务器返回的响应
     */
    void handle(HttpServletRequest request, HttpServletResponse response, String ticket, String serviceResponse);
}

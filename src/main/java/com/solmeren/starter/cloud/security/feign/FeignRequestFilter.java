/*
 * Adds signed user-identity headers to outgoing Feign requests. The target service name selects an
 * App entry from GlobalConfig. With no entry, or no current user, the request goes out unchanged.
 * Otherwise the user name, app key, a random nonce and a millisecond timestamp are signed with the
 * app secret through SignUtils. All of them and the signature are then copied onto the request.
 */
package com.solmeren.starter.cloud.security.feign;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.App;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.uc.sdk.SignUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @description : Feign请求拦截器，用于添加一些公共参数之类的
*/
public class FeignRequestFilter implements RequestInterceptor {


    private static final Logger log = LoggerFactory.getLogger(FeignRequestFilter.class);
    @Resource
    private GlobalConfig globalConfig;


    @Override
    public void apply(RequestTemplate requestTemplate) {
        String serverName = requestTemplate.feignTarget().name();
        App app = globalConfig.getApp(serverName);
        if (app == null) {
            return;
        }
        //获取当前登录用户名称
        CurrentUserBase currentUser = UserUtils.getCurrentUser(false);
        if (currentUser == null) {
            return;
        }
        Map<String, String> header = new HashMap<>();
        //设置当前登录用户名称到header中
        header.put("u-uname", currentUser.getName());
        header.put("u-appKey", app.getAppKey());
        // A UUID with its dashes stripped gives a 32-hex-character nonce for each request.
        header.put("u-once", UUID.randomUUID().toString().replaceAll("-", ""));
        header.put("u-sign", "sign");
        header.put("u-timestamp", System.currentTimeMillis() +"");
        // The signature is computed before u-signature is added, so it covers only the five
        // entries above.
        String sign = SignUtils.sign(header, app.getAppSecret());
        header.put("u-signature", sign);
        header.forEach((k, v) -> requestTemplate.header(k, v));
    }
}

/*
 * Encrypts the data field of R-typed controller responses whose servlet path matches a configured
 * pattern, just before Spring writes the body. Because supports returns true, beforeBodyWrite sees
 * every response. It returns the body unchanged when the body is empty, when the feignRequestSign
 * header equals "feignRequestSign", when the handler's return type does not instantiate to an R,
 * when no path list is configured, or when no pattern matches. Otherwise the data is serialized to
 * JSON, AES-encrypted with the key and iv from GlobalConfig, and stored back as a string with the
 * encry flag set.
 */
package com.solmeren.starter.common.filter;

import com.alibaba.fastjson.JSONObject;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.ResponseEncrypt;
import com.solmeren.starter.common.utils.AesEncryptUtil;
import com.solmeren.starter.common.vo.R;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@Component
@RestControllerAdvice
public class ResponseEncryptAdvice implements ResponseBodyAdvice {

    private static final Logger log = LoggerFactory.getLogger(ResponseEncryptAdvice.class);

    @Resource
    private GlobalConfig globalConfig;

    /**
     *
     * @param body Controller response结果
     * @param methodParameter 包含当前方法相关信息的参数
     * @param mediaType Response的类型
     * @param converterType 转换器类型
     * @param serverHttpRequest serverHttpRequest
     * @param serverHttpResponse serverHttpResponse
     * @return 返回参数
     */
    @Override
    public Object beforeBodyWrite(Object body, MethodParameter methodParameter, MediaType mediaType, Class converterType, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {
        if(ObjectUtils.isEmpty(body)){
            return body;
        }
        //远程调用不做处理
        String feignRequestSign = ((ServletServerHttpRequest) serverHttpRequest).getServletRequest().getHeader("feignRequestSign");
        if("feignRequestSign".equals(feignRequestSign)){
            return body;
        }
        try {
            // 通过反射实例化方法返回类型，判断其是否为R
            String returnName = methodParameter.getMethod().getReturnType().getName();
            ResponseEncrypt responseEncrypt = globalConfig.getResponseEncrypt();
            // The return type is instantiated through its no-arg constructor only to test its
            // type. Interfaces and abstract types throw InstantiationException and pass through
            // untouched. A type that Class.forName cannot load, such as void, reaches the general
            // handler instead.
            Object returnObject = Class.forName(returnName).newInstance();
            if(!(returnObject instanceof R)){
                return body;
            }
            String path = ((ServletServerHttpRequest) serverHttpRequest).getServletRequest().getServletPath();
            // 需要加密的路径
            ResponseEncrypt encryptConfig = globalConfig.getResponseEncrypt();
            if(encryptConfig == null || StringUtils.isBlank(encryptConfig.getPath())){
                return body;
            }
            // Each comma-separated entry is used as an Ant pattern exactly as written, without
            // trimming.
            String[] pathArr = encryptConfig.getPath().split(",");
            List<String> paths = Arrays.asList(pathArr);
            Boolean matched = pathMatcher(paths, path);
            if(!matched){
                return body;
            }
            // The cast relies on the declared return type. If the actual body is not an R, the
            // resulting ClassCastException is logged and the body is returned as is.
            R result = (R) body;
            Object data = result.getData();
            // Empty data is left unencrypted, but the result is still flagged as encrypted below.
            if(!ObjectUtils.isEmpty(data)){
                // The key and iv are read from the ResponseEncrypt fetched earlier, the same
                // config object checked for null above.
                String encrypt = AesEncryptUtil.encrypt(JSONObject.toJSONString(data), responseEncrypt.getKey(), responseEncrypt.getIv());
                result.setData(encrypt);
            }
            // 设置该返回结果是被加密过的
            result.setEncry(true);
            return result;
        }catch (InstantiationException e) {
            return body;
        }catch (Exception e) {
            log.info("响应请求加密失败:{}",e);
            e.printStackTrace();
            return body;
        }
    }

    /**
     * 判断当前拦截器能否拦截传递过来的MethodParameter参数的方法
     * 这个 MethodParameter 是包含某个方法相关信息的一个类
     * @param methodParameter 包含当前方法相关信息的参数
     * @param converterType 转换器类型
     * @return 判断当前拦截器能否拦截传递过来的MethodParameter参数的方法,可以返回true，否则false
     */
    @Override
    public boolean supports(MethodParameter methodParameter, Class converterType) {
        return true;
    }

    private Boolean pathMatcher(List<String> configPath,String requestPath){
        AntPathMatcher matcher = new AntPathMatcher();
        Boolean matchFlag = false;
        for(String pattern:configPath){
            if(matcher.match(pattern, requestPath)){
                matchFlag = true;
            }
        }
        return matchFlag;
    }
}

/*
 * Decodes Feign responses that wrap their payload in a JSON envelope with code, msg and data
 * fields. An HTTP status other than 200, an empty body, a missing code or a code other than 200
 * raises GlobalException. On success the data field is turned into a string and converted to the
 * requested return type. String and the boxed primitives are parsed from that string directly, and
 * every other type goes through JSON.parseObject.
 */
package com.solmeren.starter.cloud.security.feign;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.json.JSON;

import feign.Response;
import feign.codec.Decoder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeignResponseFilter implements Decoder {


    private static final Logger log = LoggerFactory.getLogger(FeignResponseFilter.class);


    @Override
    public Object decode(Response response, Type type) throws IOException {
        if (response.status() != 200) {
            // The error body is read only for logging, and callers get a fixed message instead.
            String body = response.body() == null ? null : IOUtils.toString(response.body().asInputStream(), String.valueOf(StandardCharsets.UTF_8));
            log.error("服务访问异常 : {}", body);
            throw new GlobalException("内部服务访问异常");
        }
        if (response.body() == null) {
            throw new GlobalException("内部服务响应报文为空");
        }
        String body = IOUtils.toString(response.body().asInputStream(), String.valueOf(StandardCharsets.UTF_8));
        log.debug("内部服务响应报文: {}", body);
        JSONObject respJsonObj = JSON.parseObject(body);
        // getInt is called only when the key exists, so an absent code becomes null instead of an
        // exception from the JSON library.
        Integer code = respJsonObj.has("code") ? respJsonObj.getInt("code") : null;
        if (code == null) {
            throw new GlobalException("内部服务响应报文异常, 缺少code参数");
        }
        if (!code.equals(200)) {
            log.error("内部服务响应异常: {}", body);
            String msg = respJsonObj.getString("msg");
            throw new GlobalException(msg);
        }

        // opt gives null for a missing data key, which String.valueOf turns into the text "null".
        // Data 42 becomes "42", which a Long return type parses to 42L.
        String dataBody = String.valueOf(respJsonObj.opt("data"));
        log.debug("截取到的data数据为: {}", dataBody);
        // 判断type是否为基础数据类型
        if (type == String.class) {
            return dataBody;
        } else if (type == Long.class) {
            return Long.valueOf(dataBody);
        } else if (type == Integer.class) {
            return Integer.valueOf(dataBody);
        } else if (type == Double.class) {
            return Double.valueOf(dataBody);
        } else if (type == Float.class) {
            return Float.valueOf(dataBody);
        } else if (type == Boolean.class) {
            return Boolean.valueOf(dataBody);
        } else if (type == Short.class) {
            return Short.valueOf(dataBody);
        } else if (type == Character.class) {
            // Only the first character is kept, so data "abc" decodes to 'a'.
            return dataBody.charAt(0);
        } else if (type == Byte.class) {
            return Byte.valueOf(dataBody);
        }
        return JSON.parseObject(dataBody, type);
    }

}

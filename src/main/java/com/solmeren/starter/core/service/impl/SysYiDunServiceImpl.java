/*
 * Sends a verification code by SMS through an HTTP gateway configured under the sms settings.
 * sendCaptcha builds the request parameters from configuration, puts the code into a JSON params
 * string, signs the finished map with the secret key and posts it with a shared HttpClient. A
 * response code of 200 returns true; any other code is logged and turned into a GlobalException.
 */
package com.solmeren.starter.core.service.impl;

import cn.hutool.core.util.RandomUtil;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.json.JSON;
import com.solmeren.starter.core.service.ISysSmsService;
import com.solmeren.starter.core.utils.yidun.SignatureUtils;
import com.solmeren.starter.core.utils.yidun.SmsHttpUtils;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysSmsService", havingValue = "SysYiDunServiceImpl", matchIfMissing = true)
public class SysYiDunServiceImpl implements ISysSmsService {

    private static final Logger log = LoggerFactory.getLogger(SysYiDunServiceImpl.class);

    @Autowired
    private GlobalConfig globalConfig;

    /**
     * One static client serves all calls and instances; it is created when the class loads,
     * independent of the injected configuration.
     */
    private static HttpClient httpClient = SmsHttpUtils.createHttpClient(100, 20, 10000, 2000, 2000);


    @Override
    public boolean sendCaptcha(String phone, String captcha) {
        Map<String, String> template = Maps.newHashMap();
        template.put("code", captcha);
        Map<String, String> params = new HashMap<>();
        params.put("secretId", globalConfig.getSms().getYiDun().getSecretId());
        params.put("businessId", globalConfig.getSms().getYiDun().getBusinessId());
        params.put("version", "v2");
        // The timestamp and a fresh 32-character nonce change on every call, so two sends of the
        // same code still carry different signed parameters.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // 随机字符串，每次调用都重新生成
        params.put("nonce", RandomUtil.randomString(32));
        // 接收者手机号
        params.put("mobile", phone);
        // 参数类型
        params.put("paramType", "json");
        // 短信模板ID
        params.put("templateId", globalConfig.getSms().getYiDun().getTemplateId());
        params.put("needUp", "true");

        // Template values become a JSON object such as {"code":"123456"}; params is the last entry
        // added before the signature is computed from the completed map.
        JSONObject jsonObject = new JSONObject();
        template.forEach((k, v) -> jsonObject.put(k, v));
        // 模板参数，以JSON字符串提交
        params.put("params", jsonObject.toString());
        // 生成签名信息
        String signature = SignatureUtils.genSignature(globalConfig.getSms().getYiDun().getSecretKey(), params);
        // 将生成的签名加入到参数集合中
        params.put("signature", signature);
        // 调用接口
        String result = SmsHttpUtils.sendPost(httpClient, globalConfig.getSms().getYiDun().getUrl(), params, StandardCharsets.UTF_8);
        // The integer code in the JSON response decides the outcome; getInt throws if the response
        // has no code.
        JSONObject resObj = JSON.parseObject(result);
        int code = resObj.getInt("code");
        if (code == 200) {
            return true;
        } else {
            log.error(result);
            // Codes 429, 430 and 506 get fixed messages, any other code reuses the gateway's msg
            // field.
            switch (code){
                case 429:
                    throw new GlobalException("次数超限，服务器异常");
                case 430:
                    throw new GlobalException("重放攻击");
                case 506:
                    throw new GlobalException("发送验证码次数超出限制,请稍后重试");
                default:
                    throw new GlobalException(resObj.getString("msg"));
            }
        }
    }
}

/*
 * Verifies the configured license against a remote service once the application has started. The
 * run method builds a JSON body from the license key pair and the servlet context path, posts it
 * to the configured URL or a built-in default, and reads the reply's code field. A 403 code logs
 * the reply message and ends the process; any other successful reply is only logged.
 */
package com.solmeren.starter.common.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.License;
import com.solmeren.starter.common.utils.HttpUtils;
import com.google.common.collect.Maps;

import java.util.HashMap;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@Order(10)
public class LicenseVerify implements CommandLineRunner {


    @Resource
    private GlobalConfig config;

    @Resource
    private Environment env;


    private static final String DOMAIN = "http://203.0.113.10:8188/gc-starter-portal/license/project/verify";

    @Override
    public void run(String... args) throws Exception {
        try {
            // Falls back to "/" when no context path is set, so the service always receives a
            // value.
            String contextPath = env.getProperty("server.servlet.context-path", "/");
            License license = config.getLicense();
            JSONObject body = new JSONObject();
            body.put("appKey", license.getAppKey());
            body.put("appSecret", license.getAppSecret());
            body.put("contextPath", contextPath);
            HashMap<String, String> header = Maps.newHashMap();
            // A blank or missing configured URL selects the built-in endpoint, and a slash is
            // appended before posting.
            String domain = StringUtils.defaultIfBlank(license.getUrl(), DOMAIN);
            Response response = HttpUtils.post(domain + "/", "", header, body.toJSONString());
            // Replies outside the 2xx range are skipped without logging, and startup continues.
            if (response.isSuccessful()){
                String respBody = response.body().string();
                JSONObject resp = JSON.parseObject(respBody);
                Integer code = resp.getInteger("code");
                // A rejected license stops the application
                if (code == 403) {
                    log.error("License校验失败，失败详情为:{} , 如需登记申请使用请联系示例开发团队进行申请" , resp.getString("msg"));
                    System.exit(0);
                }
                log.info("License 校验结果: {}", respBody);
            }
        } catch (Exception e) {
            // Failures such as an unreachable service are only logged, so startup goes on.
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}

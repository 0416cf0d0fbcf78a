/*
 * Forwards servlet requests whose path starts with /sys/ to a randomly chosen instance of the "uc"
 * service found through DiscoveryClient, and passes all other requests down the chain. OPTIONS
 * requests under /sys/ are answered locally with CORS headers. For other requests, the headers,
 * body and parameters are copied into a RestTemplate call. The captcha endpoint is streamed back
 * as raw bytes, and every other reply is read as an R envelope and written back as JSON. Failures
 * become R error bodies, and every response this filter writes carries HTTP status 200.
 */
package com.solmeren.starter.cloud.security.filter;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.json.JSON;
import com.solmeren.starter.common.vo.R;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

/**
 * @description : 用户中心网关,用户数据接口请求转发到用户中心服务
 */
@Order(1)
@Component
@ConditionalOnProperty(prefix = "gc.starter.cloud.component", name = "UcServerRequestFilter", havingValue = "UcServerRequestFilter", matchIfMissing = true)
public class CloudStarterUcRequestFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(CloudStarterUcRequestFilter.class);

    @Resource
    private RestTemplate restTemplate;
    /**
     * Looked up on each request, because no instance list is cached.
     */
    @Resource
    private DiscoveryClient discoveryClient;
    @Resource
    private GlobalConfig globalConfig;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // A request that is not HTTP has no servlet path, so it bypasses forwarding after an error
        // log.
        if (!(request instanceof HttpServletRequest)) {
            log.error("请求非 HttpServletRequest 类型，用户中心拦截无效");
            chain.doFilter(request, response);
            return;
        }
        HttpServletRequest req = (HttpServletRequest) request;
        // getServletPath leaves out the context path, so with a "/" servlet mapping under context
        // /app, a call to /app/sys/user/list yields /sys/user/list.
        String uri = req.getServletPath();
        log.debug("拦截到请求: {}", uri);
        // 只处理/sys开头的请求
        if (!uri.startsWith("/sys/")) {
            chain.doFilter(request, response);
            return;
        }
        // 以下为转发用户中心请求
        Jwt jwt = globalConfig.getJwt();
        String method = req.getMethod();
        log.debug("转发请求到用户中心 uri = {} , method = {} ", uri, method);
        // 若是options请求，直接返回
        if (StringUtils.equalsAnyIgnoreCase("OPTIONS", method)) {
            HttpServletResponse resp = (HttpServletResponse) response;
            //响应头header中也要添加token的key
            resp.setHeader("Access-Control-Allow-Headers", jwt.getTokenKey() + ",content-type");
            resp.setHeader("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
            resp.setContentType("application/json;charset=UTF-8");
            String origin = req.getHeader("Origin");
            resp.setHeader("Access-Control-Allow-Origin", origin);
            resp.setCharacterEncoding("UTF-8");
            resp.setStatus(HttpStatus.OK.value());
            log.debug("预检请求，通过");
            return;
        }

        // 复制header，用于转发
        HttpHeaders requestHeaders = new HttpHeaders();
        // getHeader returns only the first value of a header, so a header sent twice is forwarded
        // once.
        Enumeration<String> headerNames = req.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = headerNames.nextElement();
            String value = req.getHeader(key);
            requestHeaders.add(key, value);
        }
        log.debug("{} {}", "----------------------------------------", "转发的 Header ");
        // The token header is masked in the debug dump by a case-insensitive match on its
        // configured name.
        requestHeaders.forEach((headerName, headerValue) -> {
            // 不在日志中输出token
            log.debug("{} ==> {}", headerName, StringUtils.equalsIgnoreCase(headerName, jwt.getTokenKey()) ? "******" : headerValue);
        });
        log.debug("----------------------------------------");

        // 转移 body , 原始body
        String body = getBodyString(req);
        log.debug("{} {}", "----------------------------------------", "转发的 Body ");
        log.debug(body);
        log.debug("----------------------------------------");

        // 获取 用户中心 服务
        List<ServiceInstance> instanceList = discoveryClient.getInstances("uc");

        // With no registered instance, the client gets an R error with code 404 inside an HTTP 200
        // response.
        if (instanceList == null || instanceList.size() == 0) {
            log.error("没有从Nacos中获取到名称为 uc 的服务");
            writeResponse(request, response, JSON.toJSONString(R.error(HttpStatus.NOT_FOUND.value(), "not get uc server from nacos")));
            return;
        }

        // 查看用户中心地址（随机）
        ServiceInstance ucServer = instanceList.get(RandomUtils.nextInt(0, instanceList.size()));
        // 设置真实转发路由
        String ucServerUrl = MessageFormat.format("{0}/uc{1}", ucServer.getUri().toString(), UriUtils.encodePath(uri, StandardCharsets.UTF_8));
        String queryString = req.getQueryString();
        log.debug("queryString = {}", queryString);
        // The query is rebuilt from the parameter map instead of reusing queryString. Each value
        // of a multi-valued key becomes its own pair, so a=1&a=2 stays as two pairs.
        Map<String, String[]> parameterMap = req.getParameterMap();
        if (parameterMap != null) {
            List<String> queryParamList = Lists.newArrayList();
            for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
                for (String parameterValue : parameter.getValue()) {
                    // URLEncoder turns spaces into plus signs, so the value "a b" is sent as a+b.
                    queryParamList.add(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(parameterValue, StandardCharsets.UTF_8));
                }
            }
            // A request with no parameters keeps the bare URL, with no trailing question mark.
            if (queryParamList.size() != 0) {
                ucServerUrl = ucServerUrl + "?" + Joiner.on("&").join(queryParamList);
            }
        }
        log.debug("真实转发到用户中心的URL = {}", ucServerUrl);


        R responseR = null;
        try {
            // 验证码请求特殊处理
            if ("/sys/captcha".equals(uri)) {
                HttpEntity<String> requestEntity = new HttpEntity<String>(body, requestHeaders);
                ResponseEntity<org.springframework.core.io.Resource> exchange = restTemplate.exchange(URI.create(ucServerUrl), HttpMethod.resolve(method), requestEntity, org.springframework.core.io.Resource.class);
                writeResponse(request, response, exchange.getBody());
                return;
            }

            // 以下为普通请求处理
            MediaType contentType = requestHeaders.getContentType();
            // Without an incoming Content-Type, the forwarded call declares JSON in UTF-8 for the
            // string body.
            if (contentType == null) {
                // 若 contentType 为空则设置为 json
                requestHeaders.add("Content-Type", MediaType.APPLICATION_JSON_UTF8_VALUE);
            }

            HttpEntity<String> requestEntity = new HttpEntity<>(body, requestHeaders);
            // HttpMethod.resolve maps the incoming method name to the Spring enum, and the reply
            // body is deserialized straight into R.
            ResponseEntity<R> exchange = restTemplate.exchange(URI.create(ucServerUrl), HttpMethod.resolve(method), requestEntity, R.class);
            HttpStatus statusCode = exchange.getStatusCode();
            // Any status other than 200, including other 2xx codes, is reported as an R error
            // carrying that status code.
            if (statusCode != HttpStatus.OK) {
                //用户中心响应连接失败
                log.error("连接用户中心 {} 失败", ucServerUrl);
                responseR = R.error(statusCode.value(), "connect to uc error");
                writeResponse(request, response, JSON.toJSONString(responseR));
                return;
            }
            // 用户中心处理成功后处理
            responseR = exchange.getBody();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            // A 404 from uc becomes R code 404 with a message that the endpoint does not exist.
            // Any other failure becomes a generic R error.
            if (e instanceof HttpClientErrorException.NotFound) {
                responseR = R.error(404, "接口不存在");
                writeResponse(request, response, JSON.toJSONString(responseR));
                return;
            }
            responseR = R.error("系统异常");
            writeResponse(request, response, JSON.toJSONString(responseR));
            return;
        }

        // A successful reply is serialized back to JSON and sent to the client.
        String resultData = JSON.toJSONString(responseR);
        log.debug("{}{}", "----------------------------------------", "用户中心服务响应");
        log.debug(resultData);
        log.debug("----------------------------------------");
        writeResponse(request, response, resultData);
    }

    /**
     * <p>出参数</p>
     *
     * @param response response
     * @param data     data
     */
    private void writeResponse(ServletRequest request, ServletResponse response, String data) {
        // Writes the JSON text through the response writer in UTF-8 with status 200, whatever R
        // code it holds. Clients must read the code field to detect errors, and a write failure is
        // only logged.
        HttpServletResponse resp = (HttpServletResponse) response;
        HttpServletRequest req = (HttpServletRequest) request;
        String origin = req.getHeader("Origin");
        resp.setHeader("Access-Control-Allow-Origin", origin);
        resp.setHeader("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.setStatus(HttpStatus.OK.value());

        try {
            resp.getWriter().write(data);
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * <p>转发验证码输出</p>
     *
     * @param response response
     * @param resource resource
     */
    private void writeResponse(ServletRequest request, ServletResponse response, org.springframework.core.io.Resource resource) {
        // Copies the captcha bytes straight to the output stream. No content type is set here, so
        // the type from the uc reply is not passed on.
        InputStream inputStream = null;
        try {
            inputStream = resource.getInputStream();
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        String origin = req.getHeader("Origin");
        resp.setHeader("Access-Control-Allow-Origin", origin);
        resp.setHeader("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
        resp.setCharacterEncoding("UTF-8");
        resp.setStatus(HttpStatus.OK.value());
        ServletOutputStream outputStream = null;
        try {
            outputStream = resp.getOutputStream();
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * get body string
     *
     * @param request
     * @return
     */
    private String getBodyString(HttpServletRequest request) throws IOException {
        // Reads the whole body as UTF-8 in chunks of 1024 characters. On a read error it logs and
        // returns whatever was read so far, so an empty request gives an empty string.
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = request.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            char[] bodyCharBuffer = new char[1024];
            int len = 0;
            while ((len = reader.read(bodyCharBuffer)) != -1) {
                sb.append(new String(bodyCharBuffer, 0, len));
            }
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Each close failure is logged separately, so one failed close cannot skip the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                }
            }
        }
        return sb.toString();
    }

}

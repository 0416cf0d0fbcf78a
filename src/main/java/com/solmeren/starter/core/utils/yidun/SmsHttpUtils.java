/*
 * Builds a pooled Apache HttpClient for the YiDun SMS gateway and sends form POSTs through it,
 * returning the response body as text. createHttpClient is meant to be called once, and each
 * sendPost then reuses that client, so its pool limits and timeouts apply to every send. sendPost
 * logs an I/O failure and rethrows it as a GlobalException with a user-facing message, and it
 * returns its connection to the pool whether the call succeeds or fails.
 */
package com.solmeren.starter.core.utils.yidun;

import com.solmeren.starter.common.exception.GlobalException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP calls of the YiDun SMS gateway: a pooled client and a form POST.
 */
public class SmsHttpUtils {

    private static final Logger log = LoggerFactory.getLogger(SmsHttpUtils.class);

    private SmsHttpUtils() {
    }

    /**
     * @param maxTotal 连接池最大连接数
     * @param maxPerRoute 每个路由最大连接数
     * @param socketTimeout 读超时(ms)
     * @param connectTimeout 连接超时(ms)
     * @param connectionRequestTimeout 从连接池获取连接的超时(ms)
     */
    public static HttpClient createHttpClient(int maxTotal, int maxPerRoute, int socketTimeout, int connectTimeout, int connectionRequestTimeout) {
        // The returned client owns this pool. maxTotal caps connections across all hosts and
        // maxPerRoute caps those to any one host, so with a single gateway host the smaller of the
        // two is the real limit.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeout)
                .setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .build();
        return HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig).build();
    }

    /**
     * POSTs params form-urlencoded and answers the body.
     */
    public static String sendPost(HttpClient httpClient, String url, Map<String, String> params, Charset encoding) {
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        // Pairs follow the iteration order of the map passed in, so the order of fields in the
        // body depends on that map.
        params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, value)));
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, encoding));
        try {
            HttpResponse response = httpClient.execute(httpPost);
            return EntityUtils.toString(response.getEntity(), encoding);
        } catch (IOException e) {
            log.error("短信接口调用失败: {}", url, e);
            throw new GlobalException("短信发送失败,请联系系统管理员");
        } finally {
            // Releasing in finally returns the pooled connection even when execute or the body
            // read throws. Without it, a failed call would keep its connection, and the route
            // would run dry after maxPerRoute such calls.
            httpPost.releaseConnection();
        }
    }
}

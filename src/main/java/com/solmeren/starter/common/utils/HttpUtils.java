/*
 * Sends GET and POST requests through one shared OkHttp client. A call either blocks and returns
 * the Response, or is queued with a callback that only logs the outcome. The headers are added as
 * given, and a POST defaults to an empty body with JSON UTF-8 content type.
 */
package com.solmeren.starter.common.utils;

import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP calls through OkHttp; the caller reads and closes the Response.
 */
public final class HttpUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

    private static final String DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * The one client shares its connection pool and dispatcher across every call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpUtils() {
    }

    /** an IOException passes undeclared: the callers (a job's Runnable, a main) declare none, others catch it */
    @SneakyThrows
    public static Response get(String url, Map<String, String> headers) {
        return CLIENT.newCall(getRequest(url, headers)).execute();
    }

    /**
     * As with get, an IOException passes unchecked, and the caller must close the Response.
     */
    @SneakyThrows
    public static Response post(String url, String contentType, Map<String, String> headers, String body) {
        return CLIENT.newCall(postRequest(url, contentType, headers, body)).execute();
    }

    public static void getAsync(String url, Map<String, String> headers) {
        // Returns at once: the outcome never reaches the caller and is only logged.
        CLIENT.newCall(getRequest(url, headers)).enqueue(LOG_CALLBACK);
    }

    public static void postAsync(String url, String contentType, Map<String, String> headers, String body) {
        CLIENT.newCall(postRequest(url, contentType, headers, body)).enqueue(LOG_CALLBACK);
    }

    private static Request getRequest(String url, Map<String, String> headers) {
        return builder(url, headers).get().build();
    }

    private static Request postRequest(String url, String contentType, Map<String, String> headers, String body) {
        // A blank contentType falls back to JSON UTF-8, and a null body is sent as an empty
        // string.
        MediaType mediaType = MediaType.parse(StringUtils.defaultIfBlank(contentType, DEFAULT_CONTENT_TYPE));
        return builder(url, headers).post(RequestBody.create(StringUtils.defaultString(body), mediaType)).build();
    }

    private static Request.Builder builder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            // addHeader keeps any earlier value of the same name rather than replacing it.
            headers.forEach(builder::addHeader);
        }
        return builder;
    }

    private static final Callback LOG_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            log.error("异步请求失败: {}", call.request().url(), e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            log.info("异步请求完成: {} {}", call.request().url(), response.code());
            // Closed here because no caller ever receives the async response.
            response.close();
        }
    };
}

/*
 * Wraps two JSON libraries behind static calls. The one-argument parseObject builds a loose
 * org.json object, while typed parsing and toJSONString share a single Jackson mapper. Every
 * Jackson failure is rethrown as an unchecked IllegalArgumentException that keeps the original as
 * its cause.
 */
package com.solmeren.starter.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * JSON helpers: org.json for a loose object, Jackson for typed reading and for writing.
 */
public final class JSON {

    /**
     * Created once and shared by both Jackson calls. Input properties the target type lacks are
     * ignored rather than failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JSON() {
    }

    public static JSONObject parseObject(String text) {
        return new JSONObject(text);
    }

    public static Object parseObject(String text, Type type) {
        try {
            return MAPPER.readValue(text, MAPPER.constructType(type));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}

package com.solmeren.starter.common.utils;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.HashMap;

/**
 * Groovy 脚本执行
 */
public class GroovyUtils {

    /**
     * runs the script with the params as its variables and returns the script's value
     */
    public static Object run(String script, HashMap<String, Object> params) {
        return new GroovyShell(new Binding(params)).evaluate(script);
    }
}

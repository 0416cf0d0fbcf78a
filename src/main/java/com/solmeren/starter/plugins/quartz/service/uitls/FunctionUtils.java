/*
 * Compiles Groovy script text into a class and runs it with caller-supplied variables, returning
 * the result as a string. buildClass prefixes a fixed block of imports and compiles the text with
 * a fresh GroovyClassLoader whose parent is the thread's context loader. It returns null for blank
 * text or a compile error. Both run methods bind the params map as script variables and call the
 * script. One turns every failure into null; the other can throw instead.
 */
package com.solmeren.starter.plugins.quartz.service.uitls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.HttpUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionUtils {
	private static final Logger log = LoggerFactory.getLogger(FunctionUtils.class);
	/**
	 * 脚本编译前自动添加的导入语句
	 */
	private static String AUTO_IMPORT_SCRIPT = "";

	static {
		// Built once at class load: eight import lines joined by newlines, so scripts can use
		// these packages and HttpUtils without declaring imports.
		List<String> list = Lists.newArrayList();
		list.add("import com.solmeren.starter.common.utils.HttpUtils;");
		list.add("import okhttp3.Response;");
		list.add("import java.io.IOException;");
		list.add("import com.alibaba.fastjson.*;");
		list.add("import org.apache.commons.lang3.*;");
		list.add("import com.google.common.collect.*;");
		list.add("import java.util.*;");
		list.add("import java.lang.*;");
		AUTO_IMPORT_SCRIPT = Joiner.on("\n").join(list);
	}

	/**
	 * 执行脚本
	 */
	public static String run(String function, Map<String, Object> params) {
		// 构造类
		Class clazz = buildClass(function);
		if (clazz == null) {
			return null;
		}
		// 构建运行时参数
		Binding binding = new Binding();
		Map<String, Object> variables = binding.getVariables();
		// A null params map is allowed and simply leaves the binding empty.
		if (params != null) {
			variables.putAll(params);
		}
		try {
			// createScript instantiates the compiled class with the binding, so each params key is
			// readable as a variable inside the script.
			Script script = InvokerHelper.createScript(clazz, binding);
			Object result = script.run();
			// A null script result and any thrown exception both end as null, so callers cannot
			// tell them apart.
			if (result == null) {
				return null;
			}
			return result.toString();
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
			return null;
		}

	}

	/**
	 * Behaves like run(function, params) except on failure: with outCatch true, a compile failure
	 * throws GlobalException and a runtime exception is logged and then rethrown; with false, both
	 * return null.
	 */
	public static String run(String function, Map<String, Object> params, boolean outCatch) {
		// 构造类
		Class clazz = buildClass(function);
		if (clazz == null) {
			if (outCatch) {
				throw new GlobalException("脚本编译失败");
			}
			return null;
		}
		// 构建运行时参数
		Binding binding = new Binding();
		Map<String, Object> variables = binding.getVariables();
		if (params != null) {
			variables.putAll(params);
		}
		try {
			Script script = InvokerHelper.createScript(clazz, binding);
			Object result = script.run();
			if (result == null) {
				return null;
			}
			return result.toString();
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
			if (outCatch) {
				throw e;
			}
			return null;
		}
	}

	public static Class buildClass(String groovyScript) {
		// Blank or null text returns null without compiling, which the outCatch variant reports as
		// a compile failure.
		if (StringUtils.isBlank(groovyScript)) {
			return null;
		}
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		// A new loader per call means nothing is cached: compiling the same text twice yields two
		// distinct classes. The loader is closed once parseClass returns.
		try (GroovyClassLoader loader = new GroovyClassLoader(parent)) {
			// Eight import lines plus the joining newline precede the user text, so compiler error
			// positions in the script appear eight lines further down than in the text passed in.
			groovyScript = AUTO_IMPORT_SCRIPT + "\n" + groovyScript;
			return loader.parseClass(groovyScript);
		} catch (Exception e) {
			log.error("脚本编译失败:{}", e);
			return null;
		}
	}

	public static void main(String[] args) {
		Response response = HttpUtils.get("", null);
		try {
			String string = response.body().string();
			JSONObject jsonObject = JSON.parseObject(string);
			jsonObject.getJSONArray("asd");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

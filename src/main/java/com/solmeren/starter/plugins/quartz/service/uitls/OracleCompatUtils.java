/*
 * Rewrites at runtime the @TableField annotation on the field named function in the two job entity
 * classes, so the mapped column name becomes function. For each class it reads the annotation,
 * reaches the proxy's backing member map by reflection and replaces the value entry. It logs the
 * column name before and after the change.
 */
package com.solmeren.starter.plugins.quartz.service.uitls;

import com.baomidou.mybatisplus.annotation.TableField;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleCompatUtils {
	private static final Logger log = LoggerFactory.getLogger(OracleCompatUtils.class);

	/**
	 * 使用反射 修改oracle数据库因为 function 是关键字报的错
	 */
	@SuppressWarnings("all")
	public static void compatJobFunctionField() {
		try {
			// The log entity is handled first, and an exception on it ends the loop and leaves
			// SysJobEntity unchanged. A missing field or a missing @TableField is one such case.
			// Every exception is caught and logged, not thrown.
			List<Class> classList = Lists.newArrayList(SysJobLogEntity.class, SysJobEntity.class);
			for (Class clazz : classList) {
				Field function = clazz.getDeclaredField("function");
				TableField tableField  = function.getAnnotation(TableField.class);
				log.info("当前实体{}对应列名为:{}",clazz.getName(),tableField.value());
				final InvocationHandler invocationHandler = Proxy.getInvocationHandler(tableField);
				// Annotation instances are JDK proxies whose handler keeps member values in a map
				// field named memberValues; changing that map changes what value() returns for
				// this annotation instance.
				final Field memberValues  = invocationHandler.getClass().getDeclaredField("memberValues");
				memberValues.setAccessible(true);
				Map<String, Object> value = (Map<String, Object>) memberValues.get(invocationHandler);
				value.put("value", "function");
				// Only reads made after this call get the new name, so it has to run before
				// anything builds column mappings from the annotation.
				log.info("修改列名为:{}",clazz.getDeclaredField("function").getAnnotation(TableField.class).value());
			}
		} catch (Exception e) {
			log.error("兼容Oracle 数据库中 表中的 function 反引号问题失败");
			log.error(ExceptionUtils.getStackTrace(e));
		}
	}
}

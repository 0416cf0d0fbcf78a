package com.solmeren.starter.plugins.quartz.service.group;

/**
 * 函数任务校验
 */
public interface FunctionValidatorGroup {
}

package com.solmeren.starter.plugins.quartz.service.group;

/**
 * JavaBean任务参数校验
 */
public interface JavaBeanValidatorGroup {
}

package com.solmeren.starter.plugins.quartz.service.group;

/**
 * SpringBean任务参数校验
 */
public interface SpringBeanValidatorGroup {
}

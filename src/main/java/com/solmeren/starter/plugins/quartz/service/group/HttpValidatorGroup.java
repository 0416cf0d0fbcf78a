package com.solmeren.starter.plugins.quartz.service.group;

/**
 * HTTP任务校验
 */
public interface HttpValidatorGroup {
}

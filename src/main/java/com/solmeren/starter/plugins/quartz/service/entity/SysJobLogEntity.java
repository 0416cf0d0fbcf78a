package com.solmeren.starter.plugins.quartz.service.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.solmeren.starter.plugins.quartz.service.common.SysJobLogCommon;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 定时任务日志
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("gc_job_log")
public class SysJobLogEntity extends SysJobLogCommon {
}

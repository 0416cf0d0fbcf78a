package com.solmeren.starter.plugins.quartz.service.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.solmeren.starter.plugins.quartz.service.common.SysJobCommon;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 定时任务
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("gc_job")
public class SysJobEntity extends SysJobCommon {
}

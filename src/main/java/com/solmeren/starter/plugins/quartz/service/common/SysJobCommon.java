/*
 * Holds the fields of a scheduled job shared by its entity and DTO, with validation split into
 * groups by job type: Java class, Spring bean, HTTP call or Groovy function. Validating with one
 * group checks only that type's required fields, so a Spring bean job needs no className.
 * cronExpression belongs to all four groups and is therefore required for every type.
 */
package com.solmeren.starter.plugins.quartz.service.common;

import com.solmeren.starter.common.entity.SuperEntity;
import com.solmeren.starter.plugins.quartz.service.group.FunctionValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.HttpValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.JavaBeanValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.SpringBeanValidatorGroup;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 定时任务的字段，实体与DTO共用
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SysJobCommon extends SuperEntity {

    /** 任务类型，见 GlobalConst.Schedule.Type */
    private Integer type;

    @NotBlank(message = "类名不能为空", groups = JavaBeanValidatorGroup.class)
    private String className;

    @NotBlank(message = "Bean名称不能为空", groups = SpringBeanValidatorGroup.class)
    private String beanName;

    /**
     * methodName sits in both the Java class and Spring bean groups because both types invoke a
     * method.
     */
    @NotBlank(message = "方法名称不能为空", groups = {JavaBeanValidatorGroup.class, SpringBeanValidatorGroup.class})
    private String methodName;

    /** 方法参数，非空时调用带一个String参数的方法 */
    private String params;

    @NotBlank(message = "请求地址不能为空", groups = HttpValidatorGroup.class)
    private String httpUrl;

    /** 见 GlobalConst.Schedule.HttpType */
    @NotNull(message = "请求方式不能为空", groups = HttpValidatorGroup.class)
    private Integer httpType;

    /** 见 GlobalConst.Schedule.HttpMethod，非GET即POST */
    @NotNull(message = "请求方法不能为空", groups = HttpValidatorGroup.class)
    private Integer httpMethod;

    /** 请求头，JSON数组：[{"name":"","value":""}] */
    private String httpHeader;

    /**
     * httpContentType and httpBody carry no constraint, so an HTTP job passes validation without
     * them.
     */
    private String httpContentType;

    private String httpBody;

    /** Groovy 脚本 */
    @NotBlank(message = "函数内容不能为空", groups = FunctionValidatorGroup.class)
    private String functions;

    @NotBlank(message = "cron表达式不能为空", groups = {JavaBeanValidatorGroup.class, SpringBeanValidatorGroup.class,
            HttpValidatorGroup.class, FunctionValidatorGroup.class})
    private String cronExpression;

    /** 任务状态  0：正常  1：暂停 */
    private Integer status;

    private String remark;
}

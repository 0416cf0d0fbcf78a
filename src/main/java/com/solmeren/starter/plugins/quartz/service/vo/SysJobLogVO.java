/*
 * Swagger-documented model that adds no fields to SysJobLogCommon; its toString output also
 * includes the parent's fields.
 */
package com.solmeren.starter.plugins.quartz.service.vo;

import com.solmeren.starter.plugins.quartz.service.common.SysJobLogCommon;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.ToString;

@ApiModel
@Data
@ToString(callSuper = true)
public class SysJobLogVO extends SysJobLogCommon {

}

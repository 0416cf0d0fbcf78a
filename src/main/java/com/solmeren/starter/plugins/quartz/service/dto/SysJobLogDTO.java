/*
 * Transfer object for a job log entry, carrying only fields inherited from SysJobCommon; the
 * generated toString includes them.
 */
package com.solmeren.starter.plugins.quartz.service.dto;

import com.solmeren.starter.plugins.quartz.service.common.SysJobCommon;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class SysJobLogDTO extends SysJobCommon {
}

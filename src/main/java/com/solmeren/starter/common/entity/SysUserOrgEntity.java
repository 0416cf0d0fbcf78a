/*
 * Row of gc_user_org with a userId and a String type. It has no organisation column of its own
 * besides the inherited orgId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户的机构（1 所属，2 管理，3 行政）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_org")
public class SysUserOrgEntity extends SuperEntity {

    private String userId;

    private String type;
}

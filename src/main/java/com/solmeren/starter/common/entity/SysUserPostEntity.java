/*
 * Link row of gc_user_post joining one userId to one postId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户的岗位
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_post")
public class SysUserPostEntity extends SuperEntity {

    private String userId;

    private String postId;
}

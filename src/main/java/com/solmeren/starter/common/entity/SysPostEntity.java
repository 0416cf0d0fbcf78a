/*
 * Row of gc_post holding only a name beyond SuperEntity's common columns.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 岗位
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_post")
public class SysPostEntity extends SuperEntity {

    private String name;
}

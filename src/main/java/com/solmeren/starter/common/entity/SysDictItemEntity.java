/*
 * Row of gc_dict_item. Lombok adds a no-argument constructor and an all-arguments one; the second
 * takes only the six fields declared here, in order, and none of the inherited columns.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 业务字典项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("gc_dict_item")
public class SysDictItemEntity extends SuperEntity {

    private String dictCode;

    private String name;

    private String value;

    private String remark;

    private Integer orderNum;

    private Integer status;
}

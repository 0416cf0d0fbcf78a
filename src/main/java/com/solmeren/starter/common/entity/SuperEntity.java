/*
 * Columns shared by the entities that extend this class. MyBatis-Plus assigns the id, fills the
 * audit, tenant and organisation fields through the registered meta object handler, and turns
 * deletes into updates of delFlag.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Base of the entities: String id, audit columns, tenant and organisation filled by StarterMetaObjectHandler,
 * soft delete.
 */
@Data
public abstract class SuperEntity implements Serializable {

    /**
     * ASSIGN_ID makes MyBatis-Plus generate the id on insert when it is empty, so callers need not
     * set it.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    @TableField(fill = FieldFill.INSERT)
    private String createBy;

    @TableField(fill = FieldFill.INSERT)
    private Date createDate;

    /**
     * Marked for fill on update as well as insert, unlike the INSERT-only columns.
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updateBy;

    @TableField(fill = FieldFill.INSERT_UPDATE)
    private Date updateDate;

    @TableField(fill = FieldFill.INSERT)
    private String tenantId;

    @TableField(fill = FieldFill.INSERT)
    private String orgId;

    /**
     * Logical delete: MyBatis-Plus deletes set this flag instead of removing the row, and its
     * queries skip flagged rows.
     */
    @TableLogic
    private Integer delFlag;
}

/*
 * User audit view that adds display strings for gender, audit result and status to the user view
 * object. Only annotated fields become Excel columns, placed by their index, and password is left
 * out of JSON.
 */
package com.solmeren.starter.core.vo;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solmeren.starter.common.module.user.vo.SysUserVO;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 用户安全审计信息
 * </p>
 */
@Data
@JsonIgnoreProperties(value = {"password"})
@ExcelIgnoreUnannotated
public class SysAuditVO extends SysUserVO implements Serializable {

    @ApiModelProperty(notes = "性别")
    @ExcelProperty(value = "性别", index = 13)
    @ColumnWidth(value = 8)
    private String genderStr;

    // Index 1 puts the audit result near the front of the sheet. Width 40 leaves room for longer
    // text.
    @ApiModelProperty(notes = "审计结果")
    @ExcelProperty(value = "审计结果", index = 1)
    @ColumnWidth(value = 40)
    private String securityAudit;

    @ApiModelProperty(notes = "用户状态")
    @ExcelProperty(value = "用户状态", index = 18)
    @ColumnWidth(value = 15)
    private String statusStr;

}

/*
 * Row of gc_file: an uploaded file's name, stored path, size held as a Long, and content type.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 上传的文件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_file")
public class SysFileEntity extends SuperEntity {

    private String name;

    private String path;

    private Long size;

    private String contentType;
}

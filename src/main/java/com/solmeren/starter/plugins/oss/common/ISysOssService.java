package com.solmeren.starter.plugins.oss.common;

import com.solmeren.starter.common.entity.SysFileEntity;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * oss文件接口类
 */
public interface ISysOssService {

    /**
     * 文件上传
     */
    SysFileEntity upload(MultipartFile file, SysFileEntity fileInfo, HttpServletResponse response, HttpServletRequest request);

    /**
     * 文件下载
     */
    void download(String fileId, HttpServletResponse response, HttpServletRequest request);
}

/*
 * Declares one upload operation that takes a file type and an input stream and returns an
 * R<String>.
 */
package com.solmeren.starter.plugins.oss.common;

import com.solmeren.starter.common.vo.R;

import java.io.InputStream;

/**
 *  @描述 云存储服务接口
 */
public interface IOssService {


    R<String> upload(String fileType, InputStream file);
}

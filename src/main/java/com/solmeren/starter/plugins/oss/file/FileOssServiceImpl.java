/*
 * Stores, removes and streams binary objects as plain files on local disk, treating a bucket name
 * as a directory and an object name as a path inside it. upload drives the write path: it creates
 * the configured folder with makeBucket, then putObject copies the stream there under a fresh id.
 * putObject, removeObject and download all pass through resolveObjectFile, which keeps resolved
 * paths inside their bucket directory.
 */
package com.solmeren.starter.plugins.oss.file;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.oss.common.IOssService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 *
 * 二进制存储到File文件服务
 *
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IOssService", havingValue = "FileOssServiceImpl", matchIfMissing = true)
public class FileOssServiceImpl implements IOssService {

    private static final Logger log = LoggerFactory.getLogger(FileOssServiceImpl.class);

    /**
     * 上传文件夹 (gc.starter.oss.file.path), absolute or relative to the working directory
     */
    @Value("${gc.starter.oss.file.path}")
    private String path;

    public FileOssServiceImpl() {

    }

    /**
     * Stores the stream as a new file, named by a fresh id with fileType as its extension, in the configured folder
     * (made when missing) and answers the file's path.
     */
    @Override
    public R<String> upload(String fileType, InputStream file) {
        // The absolute form makes the returned name absolute even when the configured path is
        // relative.
        File folder = new File(path).getAbsoluteFile();
        makeBucket(folder.getPath(), "");
        // A null result means putObject failed and already logged it, so it becomes an error
        // response; a fileType like "../x" is refused by resolveObjectFile and also ends here.
        String fileName = putObject(folder.getPath(), IdWorker.getIdStr() + "." + fileType, file, -1, null, false);
        return fileName == null ? R.error("上传异常") : R.success(fileName);
    }

    /**
     * Path.startsWith compares whole name components, so with bucket /app/data the object
     * "../x.txt" resolves to /app/x.txt and throws, and /app/database does not count as inside
     * /app/data. The unresolved file is returned, not its canonical form.
     */
    private static File resolveObjectFile(String bucketName, String objectName) throws IOException {
        File base = new File(bucketName + "/").getCanonicalFile();
        File file = new File(bucketName + "/" + objectName);
        if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Object path is outside of bucket: " + objectName);
        }
        return file;
    }


    /**
     * Failures are only logged; a folder that could not be made surfaces later as an IOException
     * when putObject opens its output file.
     */
    public void makeBucket(String bucketName, String objectPrefix) {
        try {
            // 创建文件夹: the bucket directory that putObject writes to, with objectPrefix inside it
            String filePath = bucketName + "/" + objectPrefix;
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    public String putObject(String bucketName, String objectName, InputStream stream, long size, String contentType, Boolean fullUrl) {
        try {
            // 将文件输出到本地
            String fileName = bucketName + "/" + objectName;
            // Resolved before the output is opened, so a rejected name creates no file.
            File target = resolveObjectFile(bucketName, objectName);
            // try-with-resources closes the caller's stream as well as the file.
            try (BufferedInputStream in = new BufferedInputStream(stream);
                 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                byte[] bytes = new byte[1024];
                int len;
                while ((len = in.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                    out.flush();
                }
            }
            // This is the joined string, not the canonical path, so it may keep "." or ".."
            // segments that stayed inside the bucket.
            return fileName;
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Returns quietly for a missing file; a name outside the bucket is only logged.
     */
    public void removeObject(String bucketName, String objectName) {
        try {
            // 删除本地文件
            File file = resolveObjectFile(bucketName, objectName);
            if (!file.exists()) {
                return;
            }
            file.delete();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Unlike the other methods, a failure here is logged and then rethrown as GlobalException.
     */
    public void download(String bucketName, String objectName, OutputStream out) {
        try {
            // 对应用的本地文件或目录打开一个InputStream对象
            File file = resolveObjectFile(bucketName, objectName);
            try (InputStream is = new FileInputStream(file)) {
                IOUtils.copy(is, out);
            }
            // Closes the caller's stream after a successful copy, so nothing more can be written
            // to it.
            out.close();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            throw new GlobalException("下载异常");
        }
    }

}

/*
 * Stores uploaded streams as objects in the single MinIO bucket named by MinIoConfig. After
 * injection, init makes sure that bucket exists. upload writes each stream under the given file
 * name and reports the outcome as an R result, either the name or an error message. Once the write
 * has been tried, upload closes the stream.
 */
package com.solmeren.starter.plugins.oss.minio;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.oss.common.IOssService;
import com.solmeren.starter.plugins.oss.minio.config.MinIoConfig;

import io.minio.BucketExistsArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.ObjectWriteArgs;
import io.minio.ObjectWriteResponse;
import io.minio.PutObjectArgs;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The bean is registered when gc.starter.component.IOssService equals MinIoOssServiceImpl or is
 * not set, so this is the default IOssService.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IOssService", havingValue = "MinIoOssServiceImpl", matchIfMissing = true)
public class MinIoOssServiceImpl implements IOssService {
    private static final Logger log = LoggerFactory.getLogger(MinIoOssServiceImpl.class);

    @Autowired
    private MinioClient minioClient;

    @Autowired
    private MinIoConfig minIoConfig;

    /**
     * Runs once after both fields are injected; a failure to check or create the bucket is only
     * logged, so startup continues without it.
     */
    @PostConstruct
    public void init() {
        try {
            BucketExistsArgs bucketExistsArgs = BucketExistsArgs.builder().bucket(minIoConfig.getBucket()).build();
            boolean exist = minioClient.bucketExists(bucketExistsArgs);
            // Creating the bucket only when it is absent lets later restarts reuse the bucket that
            // is already there.
            if(!exist) {
                MakeBucketArgs makeBucketArgs = MakeBucketArgs.builder().bucket(minIoConfig.getBucket()).build();
                minioClient.makeBucket(makeBucketArgs);
            }
        }catch (Exception e) {
            log.error("初始化minio默认的桶失败");
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public R<String> upload(String fileName, InputStream is) {
        // A null stream is thrown as a GlobalException instead of being returned as an error R.
        if(is == null) {
            throw new GlobalException("上传文件流不能为空");
        }

        // Starts as an error so each failure path only has to set its message before returning.
        R<String> r = R.error();
        PutObjectArgs putObject = null;
        try {
            PutObjectArgs.Builder builder = PutObjectArgs.builder();

            // The size is unknown (-1), so the client reads the stream to its end in parts of the
            // smallest part size.
            putObject = builder.bucket(minIoConfig.getBucket()).object(fileName)
                    .stream(is, -1, ObjectWriteArgs.MIN_MULTIPART_SIZE)
                    .build();
        }catch (IllegalArgumentException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            r.setMsg("上传参数构建异常");
            return r;
        }


        try {
            ObjectWriteResponse response = minioClient.putObject(putObject);
            response.etag();
        }catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            r.setMsg("上传异常");
            return r;
        }finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                }
            }
        }

        // The object key is fileName as given, e.g. "docs/a.pdf" is stored and returned as
        // "docs/a.pdf".
        return R.success(fileName);
    }
}

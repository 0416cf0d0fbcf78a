/*
 * Builds MinIoOssServiceImpl by hand for each case, uploads through it, and reads the object back
 * with a separate MinioClient. The client comes from MinIoBeanConfig, and the MinIoConfig takes
 * its keys from the context's settings but has its own URL and bucket. Both fields are set by
 * reflection before init() is called. The cases cover a bucket that must be created, a stream
 * whose length is not known up front, and a server that cannot be reached.
 */
package com.solmeren.starter.plugins.oss.minio;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.oss.minio.config.MinIoBeanConfig;
import com.solmeren.starter.plugins.oss.minio.config.MinIoConfig;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.MinioClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The program runs one storage plugin at a time (the file one by the shipped settings), so the MinIO plugin is built
 * here as Spring would build it, from the program's MinIoConfig settings, against the S3 server of stubs/start.sh.
 */
class MinIoOssServiceImplTest extends AbstractServerTest {

    @Resource
    private MinIoConfig minIoConfig;

    /**
     * The access and secret keys come from the context's config, so each built service signs in to
     * the same server; only url and bucket vary per test.
     */
    private MinIoConfig config(String url, String bucket) {
        MinIoConfig config = new MinIoConfig();
        config.setUrl(url);
        config.setAccessKey(minIoConfig.getAccessKey());
        config.setSecretKey(minIoConfig.getSecretKey());
        config.setBucket(bucket);
        return config;
    }

    private static MinIoOssServiceImpl service(MinIoConfig config) {
        MinIoOssServiceImpl service = new MinIoOssServiceImpl();
        ReflectionTestUtils.setField(service, "minioClient", new MinIoBeanConfig().minioClient(config));
        ReflectionTestUtils.setField(service, "minIoConfig", config);
        // init is called last, once both fields are in place.
        service.init();
        return service;
    }

    @Test
    void uploadMakesTheMissingBucketAndStoresTheBytes() throws Exception {
        // A millisecond suffix gives a bucket name no earlier run used, and the next assertion
        // confirms it is absent before the upload.
        MinIoConfig config = config(minIoConfig.getUrl(), minIoConfig.getBucket() + "-" + System.currentTimeMillis());
        MinioClient client = new MinIoBeanConfig().minioClient(config);
        assertThat(client.bucketExists(BucketExistsArgs.builder().bucket(config.getBucket()).build())).isFalse();
        byte[] bytes = "stored in the S3 server".getBytes(StandardCharsets.UTF_8);

        R<String> answer = service(config).upload("report.txt", new ByteArrayInputStream(bytes));

        assertThat(answer.getCode()).isEqualTo(R.SUCCESS);
        // The object is stored under the given name unchanged, so the answer's data serves as the
        // key to read it back.
        assertThat(answer.getData()).isEqualTo("report.txt");
        try (InputStream in = client.getObject(GetObjectArgs.builder().bucket(config.getBucket()).object(answer.getData()).build())) {
            assertThat(in.readAllBytes()).isEqualTo(bytes);
        }
    }

    /** a stream of several parts answers available() for its first part only, as a network stream may */
    @Test
    void aStreamOfUnknownLengthIsStoredWhole() throws Exception {
        MinIoConfig config = config(minIoConfig.getUrl(), minIoConfig.getBucket());
        byte[] first = "first part, ".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second part".getBytes(StandardCharsets.UTF_8);

        // available() here reports 12, the length of "first part, ", while the whole stream holds
        // 23 bytes. Storing only 12 would fail the equality below.
        R<String> answer = service(config).upload("parts.txt", new SequenceInputStream(new ByteArrayInputStream(first), new ByteArrayInputStream(second)));

        assertThat(answer.getCode()).isEqualTo(R.SUCCESS);
        try (InputStream in = new MinIoBeanConfig().minioClient(config).getObject(GetObjectArgs.builder().bucket(config.getBucket()).object("parts.txt").build())) {
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("first part, second part");
        }
    }

    @Test
    void anUnreachableServerAnswersAnError() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves that port with no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MinIoConfig config = config("http://127.0.0.1:" + closedPort, minIoConfig.getBucket());

        R<String> answer = service(config).upload("report.txt", new ByteArrayInputStream(new byte[]{1, 2, 3}));

        // The failure comes back as an error answer with no data rather than as an exception
        // thrown to the caller.
        assertThat(answer.getCode()).isEqualTo(R.ERROR);
        assertThat(answer.getData()).isNull();
    }
}

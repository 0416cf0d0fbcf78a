/*
 * Uploads bytes through the file-storage IOssService, then reads the returned path from disk to
 * check where the file went and what it holds. Each answer is an R whose code marks success or
 * error and whose data is the written file's path. The last test passes a name with parent steps
 * and checks that nothing lands beside the configured folder.
 */
package com.solmeren.starter.plugins.oss.file;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.oss.common.IOssService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

/** The shipped settings choose the file storage plugin, so the program's own IOssService is tested. */
class FileOssServiceImplTest extends AbstractServerTest {

    @Resource
    private IOssService ossService;

    @Value("${gc.starter.oss.file.path}")
    private String path;

    private static ByteArrayInputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void eachUploadLandsInANewFileUnderTheConfiguredFolder() throws Exception {
        // Passing txt as the first argument gives a file name ending in .txt, as the assertions
        // below check.
        R<String> first = ossService.upload("txt", bytes("first"));
        R<String> second = ossService.upload("txt", bytes("second"));

        assertThat(first.getCode()).isEqualTo(R.SUCCESS);
        assertThat(second.getCode()).isEqualTo(R.SUCCESS);
        // The same extension twice still gives two paths, so the second upload does not reuse the
        // first one's name.
        assertThat(second.getData()).isNotEqualTo(first.getData());
        File firstFile = new File(first.getData());
        // Comparing with the absolute form of the configured path checks that the file sits
        // directly in that folder and not in a subfolder.
        assertThat(firstFile.getParentFile()).isEqualTo(new File(path).getAbsoluteFile());
        assertThat(firstFile.getName()).endsWith(".txt");
        assertThat(Files.readString(firstFile.toPath())).isEqualTo("first");
        assertThat(Files.readString(new File(second.getData()).toPath())).isEqualTo("second");
    }

    @Test
    void aMadeBucketTakesTheObjectsPutUnderItsPrefix() throws Exception {
        // The bucket folder is files inside a fresh temp directory, and it does not exist yet when
        // makeBucket is called.
        String bucket = Files.createTempDirectory("bucket").resolve("files").toString();

        ((FileOssServiceImpl) ossService).makeBucket(bucket, "docs");
        String fileName = ((FileOssServiceImpl) ossService).putObject(bucket, "docs/a.txt", bytes("a"), -1, null, false);

        assertThat(fileName).isNotNull();
        assertThat(Files.readString(new File(fileName).toPath())).isEqualTo("a");
    }

    @Test
    void aNameLeavingTheFolderAnswersAnErrorAndWritesNothing() {
        // escaped.txt in the parent of the configured folder is where the parent steps point, and
        // it must stay absent.
        File outside = new File(new File(path).getAbsoluteFile().getParentFile(), "escaped.txt");

        R<String> answer = ossService.upload("/../../escaped.txt", bytes("x"));

        assertThat(answer.getCode()).isEqualTo(R.ERROR);
        assertThat(outside).doesNotExist();
    }
}

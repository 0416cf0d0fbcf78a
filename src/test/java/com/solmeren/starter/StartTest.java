package com.solmeren.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.plugins.report.server.GcStarterPluginsReportServerApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StartTest extends AbstractServerTest {

    @Test
    void contextStartsBehindTheLicenceCheckAndAnswersHttp() {
        ResponseEntity<String> answer = rest.getForEntity("/cas/no-such-path", String.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /** The program started as README says, against the licence stand-in, stops at the check with its message. */
    @Test
    void startAgainstTheLicenceStandInStopsWithTheLicenceMessage() throws Exception {
        File out = File.createTempFile("start", ".log");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                GcStarterPluginsReportServerApplication.class.getName(), "--server.port=0")
                .redirectErrorStream(true).redirectOutput(out).start();
        boolean ended = process.waitFor(180, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertThat(ended).as(log).isTrue();
        assertThat(log).contains("License校验失败").contains("licence of appKey gc-starter-report-server for / is not registered");
    }
}

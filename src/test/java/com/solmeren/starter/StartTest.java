/*
 * Checks start-up in two ways: inside the shared test context, where the licence check is mocked,
 * and in separate JVMs on the test class path, where it is not mocked and only the printed output
 * can be checked.
 */
package com.solmeren.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.plugins.report.server.GcStarterPluginsReportServerApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StartTest extends AbstractServerTest {

    @Test
    void contextStartsBehindTheLicenceCheckAndAnswersHttp() {
        // No route serves this path, so the 404 shows that the embedded server is up and
        // answering.
        ResponseEntity<String> answer = rest.getForEntity("/cas/no-such-path", String.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /** The program started as README says, against the licence stand-in, stops at the check with its message. */
    @Test
    void startAgainstTheLicenceStandInStopsWithTheLicenceMessage() throws Exception {
        // Port 0 takes any free port, so the child JVM cannot clash with the test server.
        String log = runProgram("--server.port=0");
        // The child JVM has no MockBean, so the real LicenseVerify runs and stops the program.
        assertThat(log).contains("License校验失败").contains("licence of appKey gc-starter-report-server for / is not registered");
    }

    /** --cmd=creConf writes the settings and the scripts (into the parent of --path) and exits before any start. */
    @Test
    void configCommandWritesSettingsAndScriptsThenExits() throws Exception {
        Path dir = Files.createTempDirectory("conf");
        Path config = dir.resolve("config");
        String log = runProgram("--cmd=creConf", "--path=" + config);
        // The written settings must match the packaged application.yml as text.
        assertThat(config.resolve("application.yml")).hasSameTextualContentAs(Paths.get("src/main/resources/application.yml"));
        assertThat(new String(Files.readAllBytes(dir.resolve("restart.sh")), StandardCharsets.UTF_8)).doesNotContain("--projectName--");
        assertThat(dir.resolve("stop.sh")).isExecutable();
        assertThat(Files.getPosixFilePermissions(dir.resolve("restart.sh"))).doesNotContain(PosixFilePermission.OTHERS_WRITE);
        assertThat(dir.resolve("log.sh")).exists();
        // Neither Tomcat nor the licence check ran, so the command exits before the server starts.
        assertThat(log).doesNotContain("Tomcat initialized").doesNotContain("License");
    }

    /** Runs the start class in its own JVM until it ends by itself; answers what it printed. */
    private static String runProgram(String... args) throws Exception {
        File out = File.createTempFile("start", ".log");
        // Uses the same java binary and class path as the test, so the child sees the same classes
        // and resources.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), GcStarterPluginsReportServerApplication.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // The process must end within 180 seconds; on timeout it is killed, and the assertion
        // below fails with its output as the message.
        boolean ended = process.waitFor(180, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertThat(ended).as(log).isTrue();
        return log;
    }
}

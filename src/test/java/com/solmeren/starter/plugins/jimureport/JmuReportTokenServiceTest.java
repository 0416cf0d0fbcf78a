/*
 * Calls the report engine's /jmreport endpoints over the test REST client, with and without a
 * signed-in token, and checks the JSON text of each answer. The save test uses one admin token to
 * write a report, find it by name, open it and list dictionaries.
 */
package com.solmeren.starter.plugins.jimureport;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** The report engine checks the token of its requests through JmuReportTokenService and keeps its reports in schema.sql's tables. */
class JmuReportTokenServiceTest extends AbstractServerTest {

    @Test
    void aSignedInUsersTokenPassesTheEnginesCheckAndTheEngineGetsTheName() {
        ResponseEntity<String> answer = rest.exchange("/jmreport/userinfo", HttpMethod.GET, SignIn.with(SignIn.admin()), String.class);
        // The engine echoes the user name in message, so admin there shows the token was resolved
        // to that user.
        assertThat(answer.getBody()).contains("\"success\":true").contains("\"message\":\"admin\"");
    }

    @Test
    void aBadOrMissingTokenIsRefusedByTheEngine() {
        ResponseEntity<String> bad = rest.exchange("/jmreport/userinfo", HttpMethod.GET, SignIn.with("not-a-token"), String.class);
        assertThat(bad.getBody()).contains("Token校验失败");
        // getForEntity sends no token at all; the call before it sends a malformed one.
        ResponseEntity<String> missing = rest.getForEntity("/jmreport/userinfo", String.class);
        assertThat(missing.getBody()).contains("Token校验失败");
    }

    @Test
    void aReportSavedThroughTheEngineIsListedAndOpensAndTheDictionaryListAnswers() {
        String token = SignIn.admin();
        // The millisecond time serves as the report id and as part of the name, so the name search
        // matches only this report and total is 1.
        String id = String.valueOf(System.currentTimeMillis());
        String name = "report " + id;
        // A minimal sheet: a designer name and type, one cell at row 0, column 0 holding hello
        // plus the id, ten columns and no merges. Opening the report must give that cell text
        // back.
        Map<String, Object> sheet = Map.of("excel_config_id", id, "designerObj", Map.of("name", name, "type", "datainfo"),
                "rows", Map.of("0", Map.of("cells", Map.of("0", Map.of("text", "hello " + id)))), "cols", Map.of("len", 10), "merges", List.of());
        ResponseEntity<String> saved = rest.exchange("/jmreport/save", HttpMethod.POST, SignIn.with(token, sheet), String.class);
        assertThat(saved.getBody()).contains("\"success\":true");

        ResponseEntity<String> listed = rest.exchange("/jmreport/excelQuery?name={name}", HttpMethod.GET, SignIn.with(token), String.class, name);
        assertThat(listed.getBody()).contains("\"total\":1").contains("\"id\":\"" + id + "\"");

        ResponseEntity<String> opened = rest.exchange("/jmreport/show?id={id}", HttpMethod.GET, SignIn.with(token), String.class, id);
        assertThat(opened.getBody()).contains("\"success\":true").contains("\"name\":\"" + name + "\"").contains("hello " + id);

        ResponseEntity<String> dicts = rest.exchange("/jmreport/dict/list", HttpMethod.GET, SignIn.with(token), String.class);
        assertThat(dicts.getBody()).contains("\"success\":true");
    }
}

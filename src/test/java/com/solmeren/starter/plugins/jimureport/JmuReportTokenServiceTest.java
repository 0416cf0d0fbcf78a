package com.solmeren.starter.plugins.jimureport;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** The report engine checks the token of its requests through JmuReportTokenService. */
class JmuReportTokenServiceTest extends AbstractServerTest {

    @Test
    void aSignedInUsersTokenPassesTheEnginesCheckAndTheEngineGetsTheName() {
        ResponseEntity<String> answer = rest.exchange("/jmreport/userinfo", HttpMethod.GET, SignIn.with(SignIn.admin()), String.class);
        assertThat(answer.getBody()).contains("\"success\":true").contains("\"message\":\"admin\"");
    }

    @Test
    void aBadOrMissingTokenIsRefusedByTheEngine() {
        ResponseEntity<String> bad = rest.exchange("/jmreport/userinfo", HttpMethod.GET, SignIn.with("not-a-token"), String.class);
        assertThat(bad.getBody()).contains("Token校验失败");
        ResponseEntity<String> missing = rest.getForEntity("/jmreport/userinfo", String.class);
        assertThat(missing.getBody()).contains("Token校验失败");
    }
}

package com.solmeren.starter.cas;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.sso.cas.CasBrowser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

/**
 * The cas package's CAS sign-in: with cas.enable=true the program starts with the CAS client's authentication and validation filters
 * on /cas/login, and CasLoginController answers the GET. A context of its own, so the build runs this class in a JVM of
 * its own (pom.xml).
 */
@TestPropertySource(properties = "cas.enable=true")
class CasLoginControllerTest extends AbstractServerTest {

    @LocalServerPort
    private int port;

    @Resource
    private GlobalConfig config;

    private final CasBrowser browser = new CasBrowser();

    @Test
    void theCasClientSendsTheBrowserToTheCasLoginAndTheControllerAnswersATokenForTheUser() {
        String service = "http://127.0.0.1:" + port + "/cas/login";
        // without ticket or session the browser goes to the CAS login, for this service
        String login = browser.follow(service);
        assertThat(login).isEqualTo(CasBrowser.CAS + "/login?service=" + CasBrowser.encode(service));
        // signed in there, it comes back with a ticket: the filter validates it, keeps the assertion in the session
        // and sends the browser back without it
        String back = browser.follow(browser.follow(login + "&username=admin"));
        assertThat(back).isEqualTo(service);
        String answer = browser.follow(back);
        assertThat(answer).startsWith("http://127.0.0.1:" + port + "/ui/#/sys/cas?");
        String query = new String(Base64.getDecoder().decode(answer.substring(answer.indexOf('?') + 1)), StandardCharsets.UTF_8);
        assertThat(query).startsWith("token=");
        assertThat(rest.exchange("/sys/userCacheClear", HttpMethod.GET, SignIn.with(query.substring("token=".length())), R.class)
                .getBody().getCode()).isEqualTo(200);
        // signed in again in the same session: the session's token stands, the browser goes to the UI
        browser.follow(browser.ticketFor(service, "admin"));
        assertThat(browser.follow(service)).isEqualTo("http://127.0.0.1:" + port + "/ui");
    }

    @Test
    void aSessionWhoseTokenHasExpiredIsAnsweredANewToken() {
        String service = "http://127.0.0.1:" + port + "/cas/login";
        Jwt jwt = config.getJwt();
        Integer expiration = jwt.getExpiration();
        // the session's token is issued already expired
        jwt.setExpiration(-60);
        try {
            browser.follow(browser.ticketFor(service, "admin"));
            assertThat(browser.follow(service)).startsWith("http://127.0.0.1:" + port + "/ui/#/sys/cas?");
        } finally {
            jwt.setExpiration(expiration);
        }
        browser.follow(browser.ticketFor(service, "admin"));
        String answer = browser.follow(service);
        assertThat(answer).startsWith("http://127.0.0.1:" + port + "/ui/#/sys/cas?");
        String query = new String(Base64.getDecoder().decode(answer.substring(answer.indexOf('?') + 1)), StandardCharsets.UTF_8);
        assertThat(rest.exchange("/sys/userCacheClear", HttpMethod.GET, SignIn.with(query.substring("token=".length())), R.class)
                .getBody().getCode()).isEqualTo(200);
    }

    @Test
    void aCasUserWithoutLocalUserIsSentToTheCasLogout() {
        String service = "http://127.0.0.1:" + port + "/cas/login";
        browser.follow(browser.ticketFor(service, "cas-none-" + System.nanoTime()));
        assertThat(browser.follow(service)).isEqualTo(CasBrowser.CAS + "/logout?service=" + CasBrowser.CAS + "/login?service=http://127.0.0.1/api/cas/login");
    }
}

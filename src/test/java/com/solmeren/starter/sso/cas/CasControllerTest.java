/*
 * Drives the CAS sign-in through /cas/login the way a browser does. CasBrowser gets a ticket from
 * the CAS server for a service address, follows that address, and the test checks where the
 * program redirects. A successful sign-in redirects to the UI's cas page with a token, which is
 * then tried on a protected path; a refused one redirects to a 403 page. One test swaps the
 * controller's no-user handler by reflection and restores it in finally. Another drives single
 * sign-out, both through the CAS server and by posting a logout request directly.
 */
package com.solmeren.starter.sso.cas;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.utils.JwtUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.sso.cas.service.impl.PassportSolmeRenNoUserServiceImpl;
import com.solmeren.starter.sso.cas.controller.CasController;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * sso.cas's /cas/login, which validates the ticket at the CAS stand-in itself, and the single sign-out the stand-in
 * posts back. The tickets come from the stand-in's /login, as a browser gets them.
 */
class CasControllerTest extends AbstractServerTest {

    /**
     * A path that needs a signed-in user; call reports the R code it answers.
     */
    private static final String PROTECTED = "/sys/userCacheClear";

    @LocalServerPort
    private int port;

    @Resource
    private JdbcTemplate jdbc;

    @Resource
    private CasController casController;

    @Resource
    private AutowireCapableBeanFactory beanFactory;

    /**
     * One browser per test instance, keeping its cookies across redirects.
     */
    private final CasBrowser browser = new CasBrowser();

    private final String run = Long.toString(System.nanoTime(), 36);

    @Test
    void aTicketOfAKnownUserGivesATokenThatOpensProtectedPathsAndALoginLogRow() {
        // The count before signing in, so the new login row is checked as exactly one more.
        int logins = logins("admin");
        String answer = browser.follow(browser.ticketFor(service(), "admin"));
        assertThat(answer).startsWith(domain() + "/ui/sys/cas?token=");
        // The token from the redirect opens the protected path.
        assertThat(call(token(answer))).isEqualTo(200);
        assertThat(logins("admin")).isEqualTo(logins + 1);
    }

    @Test
    void aTicketTheCasServerDidNotIssueOrNoTicketIsRefused() {
        // First a ticket the CAS server never issued, then no ticket at all. Both end on the
        // login-error page.
        assertThat(browser.follow(service() + "&ticket=ST-0-" + run)).isEqualTo(domain() + "/ui/403?code=loginError");
        assertThat(browser.follow(service())).isEqualTo(domain() + "/ui/403?code=loginError");
    }

    @Test
    void withoutDomainTheServiceAndTheUiAreThePathsOfThisHost() {
        // the UI on this host gives no domain: the service is the path /cas/login
        String ticketPath = browser.ticketFor("/cas/login", "admin");
        String answer = browser.follow(domain() + ticketPath);
        assertThat(answer).startsWith(domain() + "/ui/sys/cas?token=");
        assertThat(call(token(answer))).isEqualTo(200);
    }

    @Test
    void aCasUserWithoutLocalUserGoesToTheDefaultHandlersPage() {
        // The default handler sends a CAS user with no local account to the plain 403 page and
        // creates no user.
        assertThat(browser.follow(browser.ticketFor(service(), "cas-none-" + run))).isEqualTo(domain() + "/ui/403");
        assertThat(jdbc.queryForObject("select count(*) from gc_user where username = ?", Integer.class, "cas-none-" + run)).isZero();
    }

    @Test
    void thePassportHandlerCreatesTheOrgAndTheUserAndAnswersAToken() {
        // Unwraps the proxy so the field is set on the real controller.
        Object controller = AopTestUtils.getTargetObject(casController);
        Object chosen = ReflectionTestUtils.getField(controller, "casNoUserService");
        // createBean autowires the passport handler the same way the container would.
        ReflectionTestUtils.setField(controller, "casNoUserService", beanFactory.createBean(PassportSolmeRenNoUserServiceImpl.class));
        try {
            String username = "cas-new-" + run;
            // Attributes go as name/value pairs. The telephone is 138 plus eight digits, for
            // example nanoTime 123456789012 gives 56789012 and so 13856789012.
            String answer = browser.follow(browser.ticketFor(service(), username, "realname", "CAS " + run,
                    "email", run + "@mail.example", "telephone", "138" + String.format("%08d", System.nanoTime() % 100000000), "code", "C" + run, "organize", "CAS org " + run));
            assertThat(answer).startsWith(domain() + "/ui/sys/cas?token=");
            Map<String, Object> org = jdbc.queryForMap("select * from gc_org where name = ?", "CAS org " + run);
            // The created org is a root: parent_id "0", and ids is "0." followed by its own id.
            assertThat(org).containsEntry("parent_id", "0").containsEntry("ids", "0." + org.get("id"))
                    .containsEntry("names", "CAS org " + run).containsEntry("codes", "C" + run);
            Map<String, Object> user = jdbc.queryForMap("select * from gc_user where username = ?", username);
            assertThat(user).containsEntry("real_name", "CAS " + run).containsEntry("email", run + "@mail.example");
            assertThat(jdbc.queryForObject("select count(*) from gc_user_org where user_id = ? and org_id = ?", Integer.class,
                    user.get("id"), org.get("id"))).isEqualTo(1);
            // The new user holds only role "2".
            assertThat(jdbc.queryForList("select role_id from gc_user_role where user_id = ?", String.class, user.get("id"))).containsExactly("2");
            // signed in as the new user
            assertThat(JwtUtils.parseWithOutValidate(token(answer)).getString("uid")).isEqualTo(user.get("id"));
            // the new user holds the ordinary role only: its token opens a path that needs a user, not a permission
            assertThat(rest.exchange("/sys/user/current", HttpMethod.GET, SignIn.with(token(answer)), R.class).getBody().getCode()).isEqualTo(200);
        } finally {
            // Puts back the handler chosen by configuration for the other tests.
            ReflectionTestUtils.setField(controller, "casNoUserService", chosen);
        }
    }

    @Test
    void theCasServersSingleSignOutEndsTheTokenOfTheTicket() {
        String ticketUrl = browser.ticketFor(service(), "admin");
        String token = token(browser.follow(ticketUrl));
        assertThat(call(token)).isEqualTo(200);
        // The ticket is everything after "ticket=" in the address the CAS server returned.
        String ticket = ticketUrl.substring(ticketUrl.indexOf("ticket=") + "ticket=".length());
        String sent = browser.send(HttpRequest.newBuilder(URI.create(CasBrowser.CAS + "/logout?ticket=" + ticket))
                .POST(HttpRequest.BodyPublishers.noBody()).build()).body();
        // The CAS server posts the sign-out to the program, and its reply is expected to end with
        // the program's status 200.
        assertThat(sent).endsWith(": 200");
        // The token issued for that ticket no longer opens the protected path.
        assertThat(call(token)).isEqualTo(401);
        // a sign-out request for a ticket that gave no token here is answered with an error
        String logoutRequest = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                + "<samlp:SessionIndex>ST-0-" + run + "</samlp:SessionIndex></samlp:LogoutRequest>";
        String answer = browser.send(HttpRequest.newBuilder(URI.create(domain() + "/cas/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("logoutRequest=" + CasBrowser.encode(logoutRequest))).build()).body();
        // The error answer names the unknown ticket.
        assertThat(answer).contains("\"code\":500").contains("ST-0-" + run);
    }

    private String domain() {
        return "http://127.0.0.1:" + port;
    }

    /** the address the browser comes back to from the CAS server, as the UI gives it */
    private String service() {
        // The domain parameter carries this host's own address, which is the domain the redirects
        // to /ui are expected to start with.
        return domain() + "/cas/login?domain=" + domain();
    }

    private static String token(String answer) {
        // The token is everything after "token=" in the redirect address.
        return answer.substring(answer.indexOf("token=") + "token=".length());
    }

    private int call(String token) {
        return rest.exchange(PROTECTED, HttpMethod.GET, SignIn.with(token), R.class).getBody().getCode();
    }

    private int logins(String username) {
        // Counts the login-log rows of type 9 for the user. A successful sign-in adds one row, as
        // the first test checks.
        return jdbc.queryForObject("select count(*) from gc_log where type = 9 and username = ?", Integer.class, username);
    }
}

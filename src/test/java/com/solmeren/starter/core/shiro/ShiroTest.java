/*
 * Exercises request authorization over HTTP through the shared rest client. A missing token, a
 * malformed token or one the token cache no longer holds is answered 401 in the R body, and a
 * valid token lacking the permission gets 403. Anonymous paths skip the token check, and @Async
 * work keeps the identity of the request that submitted it. call() wraps a GET with the token
 * headers built by SignIn, and userWithoutRoles supplies a user that passes the token check but
 * holds no permissions.
 */
package com.solmeren.starter.core.shiro;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.utils.JwtUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

class ShiroTest extends AbstractServerTest {

    /**
     * With the admin token this path answers 200, and with the role-less user's token it answers
     * 403.
     */
    private static final String PROTECTED = "/sys/userCacheClear";

    @Resource
    private IStarterCache starterCache;

    @Resource
    private SysUserDao userDao;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Test
    void aCallWithoutAValidTokenIsAnswered401() {
        // First no token header at all, then a string that is not a JWT; both answer 401.
        assertThat(rest.getForObject(PROTECTED, R.class).getCode()).isEqualTo(401);
        assertThat(call(PROTECTED, "no.jwt.here").getCode()).isEqualTo(401);
        // a token the cache no longer holds (logged out, kicked out, timed out)
        String token = SignIn.admin();
        // The cache entry is removed under the id read from the token's unverified payload. The
        // token itself is still well formed, so the 401 that follows shows the cache is checked as
        // well as the JWT.
        starterCache.invalidate(SysTokenCache.class, JwtUtils.parseWithOutValidate(token).getString("id"));
        assertThat(call(PROTECTED, token).getCode()).isEqualTo(401);
    }

    @Test
    void aTokenPassesAndRequiresPermissionsIsEnforced() {
        assertThat(call(PROTECTED, SignIn.admin()).getCode()).isEqualTo(200);
        // The role-less user passes the token check and fails only the permission check, so 403
        // rather than 401 tells the two checks apart.
        assertThat(call(PROTECTED, SignIn.token(userWithoutRoles().getId())).getCode()).isEqualTo(403);
    }

    @Test
    void anonymousPathsRunWithoutToken() {
        // no handler under an anonymous path: the call reaches the dispatcher, which answers 404
        assertThat(rest.getForEntity("/sys/login/no-such-path", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        // Under /sys but outside the anonymous paths, the token check runs before dispatch, so an
        // unknown path answers 401 instead of 404.
        assertThat(rest.getForObject("/sys/no-such-path", R.class).getCode()).isEqualTo(401);
    }

    /**
     * @Async work runs as the request that submitted it, whichever request made its pool thread: the menu rebuild with
     * its caller's permissions, the log row of a call signed in as nobody with the default user, several times in a row
     */
    @Test
    void asyncWorkRunsAsTheRequestThatSubmittedIt() throws InterruptedException {
        String admin = SignIn.admin();
        String user = SignIn.token(userWithoutRoles().getId());
        // A base-36 run marker is put into the emails, so the LIKE query at the end picks up only
        // the four log rows written by this test.
        String run = Long.toString(System.nanoTime(), 36);
        for (int i = 0; i < 4; i++) {
            // Resets has_children of menu 100 to 0, so each rebuild can be seen setting it back to
            // 1.
            jdbcTemplate.update("update gc_menu set has_children = 0 where id = '100'");
            call("/sys/menu/initMenuData", user);
            // An email login with a fixed captcha. Its answer is not checked; only the log row it
            // leaves matters, written for a call with nobody signed in.
            rest.postForObject("/sys/login/email", Map.of("email", "async" + i + run + "@test.local", "captcha", "000000", "terminal", "pc"), String.class);
            // A fixed one-second wait gives the role-less user's rebuild time to run, so the zero
            // read next means it did not change the menu.
            Thread.sleep(1000);
            assertThat(hasChildren()).as("rebuilt for a user without sys:menu:update").isZero();
            call("/sys/menu/initMenuData", admin);
            // Polls up to 50 times at 100 ms for the admin's rebuild to set the flag.
            for (int wait = 0; wait < 50 && hasChildren() == 0; wait++) {
                Thread.sleep(100);
            }
            assertThat(hasChildren()).as("rebuilt for the admin").isOne();
        }
        List<String> createdBy = jdbcTemplate.queryForList("select create_by from gc_log where params like ?", String.class, "%" + run + "@%");
        // Four loop rounds give four rows, each with the default creator "0" rather than an id
        // taken from the pool thread's earlier request.
        assertThat(createdBy).hasSize(4).containsOnly("0");
    }

    private int hasChildren() {
        // queryForObject throws if menu 100 is missing, so the test depends on that row being
        // seeded.
        return jdbcTemplate.queryForObject("select has_children from gc_menu where id = '100'", Integer.class);
    }

    private R<?> call(String path, String token) {
        return rest.exchange(path, HttpMethod.GET, SignIn.with(token), R.class).getBody();
    }

    /**
     * Looks up the fixed username and inserts the user only when absent, so repeated runs reuse
     * one row; callers use its id to build a token.
     */
    private SysUserEntity userWithoutRoles() {
        SysUserEntity user = SignIn.user("core-no-roles");
        if (user == null) {
            user = new SysUserEntity();
            user.setUsername("core-no-roles");
            user.setRealName("core-no-roles");
            user.setStatus(1);
            userDao.insert(user);
        }
        return user;
    }
}

/*
 * Drives the user endpoints and sign-in through the inherited helpers, as admin unless a call
 * carries a token from SignIn.token. The tests cover a user's life from creation through a real
 * captcha login to deletion, self-service profile changes and the duplicate check, read-only
 * lookups, the online-token list with kick-out, and refusals for callers who lack permission.
 * login first fetches a captcha image for a random uuid, then reads the code stored for that uuid
 * from the cache and posts it with the credentials.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.module.login.cache.SysCaptchaCache;
import com.solmeren.starter.core.service.ISysLoginAuthService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class SysUserControllerTest extends AuthorityTestBase {

    /**
     * Gives the encoded password form the server accepts, and the expected stored value after a
     * reset.
     */
    @Resource
    private ISysLoginAuthService loginAuthService;

    @Resource
    private IStarterCache starterCache;

    @Resource
    private GlobalConfig globalConfig;

    @Test
    void aUserIsAddedSignsInIsChangedAndDeleted() {
        String username = unique("auth-user-");
        Map<String, Object> user = new HashMap<>();
        user.put("username", username);
        user.put("password", "123456");
        user.put("realName", "auth");
        user.put("orgId", "2");
        user.put("belongOrgIdList", Collections.singletonList("2"));
        user.put("status", 1);
        user.put("weight", 1);
        assertThat(refused(post("/sys/user", user))).isEqualTo("不允许进行弱密码设置");
        String password = loginAuthService.encry("Auth@User2026");
        user.put("password", password);
        String id = ok(post("/sys/user", user)).asText();
        assertThat(ok(login(username, password)).get("token").asText()).isNotBlank();

        JsonNode detail = ok(get("/sys/user/" + id));
        assertThat(detail.get("username").asText()).isEqualTo(username);
        assertThat(detail.get("belongOrgIdList").toString()).isEqualTo("[\"2\"]");
        JsonNode page = ok(get("/sys/user?current=1&size=100&orgId=2&searchKey=" + username)).get("list");
        assertThat(page.findValuesAsText("username")).containsExactly(username);
        // Filtering by orgId "2" and searchKey narrows the page to exactly this user, whose
        // organisation name is filled in.
        assertThat(page.get(0).get("orgName").asText()).isEqualTo("默认机构");

        user.put("id", id);
        user.put("realName", "changed");
        ok(post("/sys/user/update", user));
        assertThat(ok(get("/sys/user/" + id)).get("realName").asText()).isEqualTo("changed");

        Map<String, Object> status = new HashMap<>();
        status.put("id", id);
        status.put("status", 0);
        // Status 0 is written and read back as zero.
        ok(post("/sys/user/updateStatus/update", status));
        assertThat(ok(get("/sys/user/" + id)).get("status").asInt()).isZero();

        // The reset call answers false, yet the stored password becomes the encoding of the
        // configured default password.
        assertThat(ok(post("/sys/user/reset/password", Collections.singletonList(id))).asBoolean()).isFalse();
        assertThat(userService.getById(id).getPassword()).isEqualTo(loginAuthService.encry(globalConfig.getPassword().getDefaultPwd()));

        ok(post("/sys/user/delete", Collections.singletonList(id)));
        // After deletion, the detail call is refused rather than answering null.
        assertThat(refused(get("/sys/user/" + id))).isEqualTo("用户不存在");
    }

    @Test
    void ownProfileAndDuplicateChecks() {
        String username = unique("auth-self-");
        String id = addUser(username);
        Map<String, Object> info = new HashMap<>();
        info.put("username", username);
        info.put("realName", "own name");
        // The profile update runs with the user's own token, so it changes that user and not
        // admin.
        ok(call(HttpMethod.POST, "/sys/user/info/update", SignIn.token(id), info));
        assertThat(userService.getById(id).getRealName()).isEqualTo("own name");

        // repeat names a field and a value. Both check endpoints answer true for a username
        // already in use, with or without tenantId "0". Adding the user's own id excludes that
        // record, so the answer turns false.
        Map<String, Object> repeat = new HashMap<>();
        repeat.put("name", "username");
        repeat.put("value", username);
        assertThat(ok(post("/sys/user/repeat", repeat)).asBoolean()).isTrue();
        assertThat(ok(post("/sys/user/repeatResgit", repeat)).asBoolean()).isTrue();
        repeat.put("tenantId", "0");
        assertThat(ok(post("/sys/user/repeat", repeat)).asBoolean()).isTrue();
        repeat.put("id", id);
        assertThat(ok(post("/sys/user/repeat", repeat)).asBoolean()).isFalse();
    }

    @Test
    void lookupsOfUsers() {
        JsonNode current = ok(get("/sys/user/current"));
        assertThat(current.get("username").asText()).isEqualTo("admin");
        // Admin weighs 100, and the current-user answer carries password as null.
        assertThat(current.get("maxRoleWeight").asInt()).isEqualTo(100);
        assertThat(current.get("password").isNull()).isTrue();
        assertThat(ok(get("/sys/user/weight")).asInt()).isEqualTo(100);
        assertThat(ok(get("/sys/user/userList/1")).findValuesAsText("username")).contains("admin");
        assertThat(ok(post("/sys/user/list", Collections.singletonList("1"))).findValuesAsText("username")).containsExactly("admin");
        // Unknown names are skipped, so only admin's id comes back.
        assertThat(ok(post("/sys/user/getByNameList", Arrays.asList("admin", "nobody"))).findValuesAsText("id")).containsExactly("1");
        assertThat(ok(get("/sys/user/myOrg?current=1&size=100")).get("list").findValuesAsText("username")).contains("admin");
        // With or without orgId "1", admin is among the users of the caller's organisations.
        assertThat(ok(get("/sys/user/myOrg?current=1&size=100&orgId=1")).get("list").findValuesAsText("username")).contains("admin");
    }

    @Test
    void onlineTokensAreListedAndAKickedOutOneIsRefused() {
        String id = addUser(unique("auth-online-"));
        String token = SignIn.token(id);
        assertThat(ok(call(HttpMethod.GET, "/sys/user/current", token, null)).get("id").asText()).isEqualTo(id);
        String tid = null;
        // The online list holds one entry per token. Its id, not the token itself, is what kickout
        // takes, and expireTime is text in hours.
        for (JsonNode online : ok(get("/sys/user/online"))) {
            if (online.get("token").asText().equals(token)) {
                tid = online.get("id").asText();
                assertThat(online.get("expireTime").asText()).contains("小时");
            }
        }
        assertThat(tid).isNotNull();
        ok(post("/sys/user/kickout", new String[]{tid}));
        // The kicked-out token is refused with 401 on its next call.
        assertThat(call(HttpMethod.GET, "/sys/user/current", token, null).get("code").asInt()).isEqualTo(401);
    }

    @Test
    void aCallerWithoutTheAddPermissionIsRefused() {
        // A plain added user lacks the add permission. The body is incomplete on purpose, and the
        // answer is still 403 from the permission check.
        String token = SignIn.token(addUser(unique("auth-noperm-")));
        Map<String, Object> user = new HashMap<>();
        user.put("username", unique("auth-never-"));
        user.put("weight", 0);
        JsonNode answer = call(HttpMethod.POST, "/sys/user", token, user);
        assertThat(answer.path("code").asInt()).as(answer.toString()).isEqualTo(403);

        String lighter = addUser(unique("auth-light-"));
        Map<String, Object> status = new HashMap<>();
        status.put("id", lighter);
        status.put("status", 0);
        // A caller made with addUser(..., 5) is also refused with 403, and the target's status
        // stays 1.
        answer = call(HttpMethod.POST, "/sys/user/updateStatus/update", SignIn.token(addUser(unique("auth-heavier-"), 5)), status);
        assertThat(answer.path("code").asInt()).as(answer.toString()).isEqualTo(403);
        assertThat(userService.getById(lighter).getStatus()).isEqualTo(1);
    }

    private JsonNode login(String username, String password) {
        String uuid = UUID.randomUUID().toString();
        rest.getForEntity("/sys/captcha?uuid=" + uuid, byte[].class);
        Map<String, Object> login = new HashMap<>();
        login.put("username", username);
        login.put("password", password);
        login.put("terminal", "pc");
        login.put("uuid", uuid);
        login.put("captcha", starterCache.get(SysCaptchaCache.class, uuid, String.class));
        return call(HttpMethod.POST, "/sys/login", null, login);
    }
}

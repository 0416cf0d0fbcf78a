/*
 * Exercises account, email and phone registration over HTTP through OauthTestBase's helpers, then
 * checks the new user's org and role links with JdbcTemplate and ISysUserService. Each test builds
 * its names with unique(), so runs don't collide with users already stored. The last test changes
 * the role code in the shared GlobalConfig and puts it back in a finally block before its
 * remaining assertions run.
 */
package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysUserService;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class RegisterTest extends OauthTestBase {

    @Resource
    private ISysUserService userService;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private GlobalConfig config;

    /** the user is in the default org and has the default role */
    private void assertDefaults(SysUserEntity user) {
        // The org query uses distinct, so repeated links to the default org still pass. The role
        // query has no distinct, so a second link to the ordinary role would make containsExactly
        // fail.
        assertThat(jdbc.queryForList("select distinct o.code from gc_org o join gc_user_org uo on uo.org_id = o.id where uo.user_id = ?",
                String.class, user.getId())).containsExactly("default");
        assertThat(jdbc.queryForList("select r.code from gc_role r join gc_user_role ur on ur.role_id = r.id where ur.user_id = ?",
                String.class, user.getId())).containsExactly("gc-starter_ordinary");
    }

    @Test
    void accountRegisterCreatesAUserWhoLogsIn() throws Exception {
        String name = "reg" + unique();
        // The password is built from the name ("Rg#" plus it), so the login below can rebuild it
        // without storing it.
        JsonNode answer = register("/sys/register", name, hash("Rg#" + name));
        assertThat(answer.get("data").get("token").asText()).as(answer.toString()).isNotBlank();
        assertDefaults(userService.getByUserName(name));
        assertThat(login(name, "Rg#" + name).get("code").asInt()).isEqualTo(200);
        // Registering the same name again, even with another password, must be refused with the
        // name-taken message rather than create a second user.
        assertThat(register("/sys/regist", name, hash("Other#" + name)).get("msg").asText()).contains("已被占用");
        // A fresh name with the password 123456 keeps the weak-password refusal apart from the
        // taken-name one.
        assertThat(register("/sys/regist", "weak" + unique(), hash("123456")).get("msg").asText()).isEqualTo("不允许进行弱密码设置");
    }

    @Test
    void emailAndPhoneRegisterCreateUsersWithTheDefaults() throws Exception {
        String email = "reg" + unique() + "@test.local";
        // The email code is requested first, and mailCode(email) supplies it to the register call.
        post("/sys/captcha/email", Map.of("email", email, "fromType", 2));
        JsonNode byEmail = post("/sys/register/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc"));
        assertThat(byEmail.get("data").get("token").asText()).as(byEmail.toString()).isNotBlank();
        assertDefaults(userService.getByEmail(email));
        String phone = phone();
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        String code = smsCode(phone);
        // Sending a wrong code first is what lets the next call show that the genuine code,
        // fetched above, no longer works.
        assertThat(post("/sys/register/phone", Map.of("phone", phone, "captcha", "x", "terminal", "pc")).get("msg").asText()).isEqualTo("验证码不正确");
        // a failed check ends the code: it holds no more, a new one is sent
        assertThat(post("/sys/register/phone", Map.of("phone", phone, "captcha", code, "terminal", "pc")).get("msg").asText()).isEqualTo("验证码不存在或已失效，请重新获取");
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        JsonNode byPhone = post("/sys/register/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "pc"));
        assertThat(byPhone.get("data").get("token").asText()).as(byPhone.toString()).isNotBlank();
        assertDefaults(userService.getByPhone(phone));
    }

    /** a register that fails after the user is saved (no default role) leaves no user, so a retry succeeds */
    @Test
    void aRegisterThatFailsAfterSavingTheUserLeavesNoUser() throws Exception {
        // The configured role code is kept here so that the finally block can restore it. The
        // config is a shared bean, so leaving no-such-role in place would make later registrations
        // in the context fail.
        String roleCode = config.getDefaultUser().getRoleCode();
        String name = "norole" + unique();
        String email = name + "@test.local";
        String phone = phone();
        // Both codes are requested before the role code changes, so only the register calls run
        // against the missing role.
        post("/sys/captcha/email", Map.of("email", email, "fromType", 2));
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        config.getDefaultUser().setRoleCode("no-such-role");
        try {
            assertThat(register("/sys/register", name, hash("Nr#" + name)).get("msg").asText()).contains("no-such-role");
            assertThat(post("/sys/register/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc")).get("msg").asText()).contains("no-such-role");
            assertThat(post("/sys/register/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "pc")).get("msg").asText()).contains("no-such-role");
        } finally {
            config.getDefaultUser().setRoleCode(roleCode);
        }
        // Counting by username, email or phone in one query shows that none of the three failed
        // paths left its saved user row behind.
        assertThat(jdbc.queryForObject("select count(*) from gc_user where username = ? or email = ? or phone = ?", Integer.class, name, email, phone)).isZero();
        // Reusing the same name proves the failures left nothing for the taken-name check to find.
        assertThat(register("/sys/register", name, hash("Nr#" + name)).get("code").asInt()).isEqualTo(200);
        assertDefaults(userService.getByUserName(name));
    }
}

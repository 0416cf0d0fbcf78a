package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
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

    /** the user is in the default org and has the default role */
    private void assertDefaults(SysUserEntity user) {
        assertThat(jdbc.queryForList("select distinct o.code from gc_org o join gc_user_org uo on uo.org_id = o.id where uo.user_id = ?",
                String.class, user.getId())).containsExactly("default");
        assertThat(jdbc.queryForList("select r.code from gc_role r join gc_user_role ur on ur.role_id = r.id where ur.user_id = ?",
                String.class, user.getId())).containsExactly("gc-starter_ordinary");
    }

    @Test
    void accountRegisterCreatesAUserWhoLogsIn() throws Exception {
        String name = "reg" + unique();
        JsonNode answer = register("/sys/register", name, hash("Rg#" + name));
        assertThat(answer.get("data").get("token").asText()).as(answer.toString()).isNotBlank();
        assertDefaults(userService.getByUserName(name));
        assertThat(login(name, "Rg#" + name).get("code").asInt()).isEqualTo(200);
        assertThat(register("/sys/regist", name, hash("Other#" + name)).get("msg").asText()).contains("已被占用");
        assertThat(register("/sys/regist", "weak" + unique(), hash("123456")).get("msg").asText()).isEqualTo("不允许进行弱密码设置");
    }

    @Test
    void emailAndPhoneRegisterCreateUsersWithTheDefaults() throws Exception {
        String email = "reg" + unique() + "@test.local";
        post("/sys/captcha/email", Map.of("email", email, "fromType", 2));
        JsonNode byEmail = post("/sys/register/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc"));
        assertThat(byEmail.get("data").get("token").asText()).as(byEmail.toString()).isNotBlank();
        assertDefaults(userService.getByEmail(email));
        String phone = phone();
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        assertThat(post("/sys/register/phone", Map.of("phone", phone, "captcha", "x", "terminal", "pc")).get("msg").asText()).isEqualTo("验证码不正确");
        JsonNode byPhone = post("/sys/register/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "pc"));
        assertThat(byPhone.get("data").get("token").asText()).as(byPhone.toString()).isNotBlank();
        assertDefaults(userService.getByPhone(phone));
    }
}

/*
 * Covers password login with an image captcha, logout ending the token, the wrong-password counter
 * that locks an account, an administrator's lock, and login by email or phone code. Each scenario
 * uses names or numbers unique to the run, so the counters and inboxes start empty.
 */
package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysUserService;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class LoginTest extends OauthTestBase {

    @Resource
    private ISysUserService userService;

    @Test
    void adminTokenOpensAProtectedPathUntilLogout() throws Exception {
        // login fetches a fresh image captcha and sends it with the hashed password.
        JsonNode answer = login(ADMIN, ADMIN_PWD);
        assertThat(answer.get("code").asInt()).as(answer.toString()).isEqualTo(200);
        String token = answer.get("data").get("token").asText();
        // The protected path answers with the current user, so its body contains the username.
        assertThat(openProtected(token)).contains("\"code\":200").contains(ADMIN);
        assertThat(post("/sys/logout/delete", null, token).get("code").asInt()).isEqualTo(200);
        // After logout the same token is refused with 401.
        assertThat(openProtected(token)).contains("\"code\":401");
    }

    @Test
    void missingUsernameIsRefused() throws Exception {
        String[] captcha = imageCaptcha();
        // The username field is left out while the captcha is valid, so the refusal comes from the
        // account check.
        JsonNode answer = post("/sys/login", Map.of("password", hash(ADMIN_PWD), "terminal", "pc", "uuid", captcha[0], "captcha", captcha[1]));
        assertThat(answer.get("msg").asText()).contains("账号不能为空");
    }

    @Test
    void wrongPasswordsCountTowardsTheLock() throws Exception {
        // A name unique to the run makes the error counter start at zero.
        String name = "lock" + unique();
        String pwd = "Lk#" + name;
        register("/sys/register", name, hash(pwd));
        // Four wrong tries, i from 1 to 4: each answers the plain wrong-credentials message, and
        // pwdErrorNum equals i after it.
        for (int i = 1; i < 5; i++) {
            assertThat(login(name, "wrong").get("msg").asText()).isEqualTo("账号或密码不正确");
            assertThat(userService.getByUserName(name).getPwdErrorNum()).isEqualTo(i);
        }
        // The fifth wrong try locks the account and sets its status to 0.
        assertThat(login(name, "wrong").get("msg").asText()).contains("账号已锁定");
        assertThat(userService.getByUserName(name).getStatus()).isZero();
        // Once the account is locked, even the right password is refused.
        assertThat(login(name, pwd).get("msg").asText()).contains("账号已被锁定");
    }

    /** a lock set by an administrator (no failed-password time) is not lifted by a wrong password */
    @Test
    void wrongPasswordOfAnAccountLockedByAnAdministratorKeepsTheLock() throws Exception {
        String name = "adminlock" + unique();
        register("/sys/register", name, hash("Al#" + name));
        // Status is set to 0 directly, without going through failed logins.
        userService.update(new LambdaUpdateWrapper<SysUserEntity>().set(SysUserEntity::getStatus, 0).eq(SysUserEntity::getUsername, name));
        // The answer is the administrator-lock message, not the wrong-password one.
        assertThat(login(name, "wrong").get("msg").asText()).isEqualTo("账号已被锁定,请联系系统管理员进行解锁");
        assertThat(userService.getByUserName(name).getStatus()).isZero();
    }

    @Test
    void emailAndPhoneLogInWithTheCodeReceived() throws Exception {
        String email = "login" + unique() + "@test.local";
        post("/sys/captcha/email", Map.of("email", email, "fromType", 2));
        post("/sys/register/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc"));
        // Registration used fromType 2; fromType 1 precedes a login.
        post("/sys/captcha/email", Map.of("email", email, "fromType", 1));
        String code = mailCode(email);
        assertThat(post("/sys/login/email", Map.of("email", email, "captcha", "000000", "terminal", "pc")).get("msg").asText()).isEqualTo("验证码不正确");
        // a failed check ends the code: it holds no more, a new one is sent
        assertThat(post("/sys/login/email", Map.of("email", email, "captcha", code, "terminal", "pc")).get("msg").asText()).isEqualTo("验证码不存在或已失效，请重新获取");
        // The earlier code was used up by the failed check, so a new one is sent and read.
        post("/sys/captcha/email", Map.of("email", email, "fromType", 1));
        JsonNode byEmail = post("/sys/login/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc"));
        assertThat(openProtected(byEmail.get("data").get("token").asText())).contains("\"code\":200").contains(email);

        String phone = phone();
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        // The phone user registers and logs in with terminal "app"; the email user used "pc".
        post("/sys/register/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "app"));
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 1));
        JsonNode byPhone = post("/sys/login/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "app"));
        // The protected path's answer names the user by phone.
        assertThat(openProtected(byPhone.get("data").get("token").asText())).contains("\"code\":200").contains(phone);
    }
}

/*
 * Registers users by email or by phone, which then hold DEFAULT_PWD, and resets their password
 * through the forgot-password endpoints. It then checks that only the new password logs in. Codes
 * are read where they arrive, through mailCode and smsCode. Each reset first sends a wrong code to
 * show that a failed check uses the code up, so a fresh one is requested before the real attempt.
 */
package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Users registered by email or phone have the default password until they reset it. */
class ForgotPwdTest extends OauthTestBase {

    /**
     * This must equal the server's default password for such users; assertOnlyNewPasswordLogsIn
     * tries it to show it no longer works.
     */
    private static final String DEFAULT_PWD = "Gc@Starter2026";

    private String registerByEmail() throws Exception {
        String email = "pwd" + unique() + "@test.local";
        // In these tests fromType 2 precedes registration and fromType 3 precedes a reset.
        post("/sys/captcha/email", Map.of("email", email, "fromType", 2));
        // mailCode deletes all mail for the address, so each later mailCode sees only mail sent
        // afterwards.
        post("/sys/register/email", Map.of("email", email, "captcha", mailCode(email), "terminal", "pc"));
        return email;
    }

    private void assertOnlyNewPasswordLogsIn(String username, String newPwd) throws Exception {
        assertThat(login(username, newPwd).get("code").asInt()).isEqualTo(200);
        // The exact text is the one for wrong credentials, so a lock or any other refusal would
        // fail here.
        assertThat(login(username, DEFAULT_PWD).get("msg").asText()).isEqualTo("账号或密码不正确");
    }

    @Test
    void emailResetChangesThePassword() throws Exception {
        String email = registerByEmail();
        post("/sys/captcha/email", Map.of("email", email, "fromType", 3));
        // The new password is made unique by the address and is sent in the client hash form.
        String newPwd = "New#" + email;
        assertThat(post("/sys/forgotPwd/email", Map.of("email", email, "captcha", "wrong", "password", hash(newPwd))).get("msg").asText()).isEqualTo("验证码不正确");
        // a failed check ends the code: a new one is sent
        post("/sys/captcha/email", Map.of("email", email, "fromType", 3));
        assertThat(post("/sys/forgotPwd/email", Map.of("email", email, "captcha", mailCode(email), "password", hash(newPwd))).get("code").asInt()).isEqualTo(200);
        assertOnlyNewPasswordLogsIn(email, newPwd);
    }

    @Test
    void phoneResetChangesThePassword() throws Exception {
        String phone = phone();
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 2));
        post("/sys/register/phone", Map.of("phone", phone, "captcha", smsCode(phone), "terminal", "pc"));
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 3));
        String newPwd = "New#" + phone;
        // "000000x" cannot match a generated code, so the check fails and the code is used up.
        assertThat(post("/sys/forgotPwd/phone", Map.of("phone", phone, "captcha", "000000x", "password", hash(newPwd))).get("msg").asText()).isEqualTo("验证码不正确");
        post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 3));
        // The reset succeeds only with the code from the second send.
        assertThat(post("/sys/forgotPwd/phone", Map.of("phone", phone, "captcha", smsCode(phone), "password", hash(newPwd))).get("code").asInt()).isEqualTo(200);
        assertOnlyNewPasswordLogsIn(phone, newPwd);
    }

    @Test
    void sendCaptchaAndChangePwdResetThePassword() throws Exception {
        String email = registerByEmail();
        String uuid = UUID.randomUUID().toString();
        // The uuid ties this send to the later changePwd call, which carries no account of its
        // own.
        String sent = rest.getForObject("/sys/forgotPwd/sendCaptcha?uuid=" + uuid + "&method=1&account=" + email, String.class);
        assertThat(sent).contains("\"code\":200");
        String newPwd = "Chg#" + email;
        assertThat(post("/sys/forgotPwd/changePwd", Map.of("uuid", uuid, "captcha", "wrong", "password", hash(newPwd))).get("msg").asText()).isEqualTo("验证码不正确");
        // The wrong code ended the first one, so a second code is sent under the same uuid.
        rest.getForObject("/sys/forgotPwd/sendCaptcha?uuid=" + uuid + "&method=1&account=" + email, String.class);
        String code = mailCode(email);
        // A weak password is refused without using up the code: the same code succeeds on the next
        // call.
        assertThat(post("/sys/forgotPwd/changePwd", Map.of("uuid", uuid, "captcha", code, "password", hash("123456"))).get("msg").asText()).isEqualTo("不允许进行弱密码设置");
        assertThat(post("/sys/forgotPwd/changePwd", Map.of("uuid", uuid, "captcha", code, "password", hash(newPwd))).get("code").asInt()).isEqualTo(200);
        assertOnlyNewPasswordLogsIn(email, newPwd);
    }
}

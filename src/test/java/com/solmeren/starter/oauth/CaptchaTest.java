/*
 * Checks the image captcha endpoint, the arithmetic captcha type, and that email and SMS codes are
 * not resent while one is still valid. imageCaptcha from the base class returns the uuid together
 * with the code the server stored for it.
 */
package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.common.config.GlobalConfig;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class CaptchaTest extends OauthTestBase {

    @Resource
    private GlobalConfig globalConfig;

    @Test
    void imageCaptchaIsServedForAUuidAndABadUuidIsRefused() throws Exception {
        // Index 1 is the code stored in the captcha cache for the new uuid.
        assertThat(imageCaptcha()[1]).isNotBlank();
        String refused = rest.getForObject("/sys/captcha?uuid=not-a-uuid", String.class);
        // A value that is not a UUID is answered with an error message instead of an image.
        assertThat(refused).contains("UUID参数不合法");
    }

    @Test
    void theArithmeticCaptchaStoresTheResultOfItsSum() {
        // The captcha type lives in the running server's global config, so the old value is
        // restored in finally for every later test.
        int type = globalConfig.getCaptcha().getType();
        globalConfig.getCaptcha().setType(3);
        try {
            // With type 3 the stored code is an integer, possibly negative, and not text.
            assertThat(imageCaptcha()[1]).matches("-?\\d+");
        } finally {
            globalConfig.getCaptcha().setType(type);
        }
    }

    @Test
    void aCodeStillValidIsNotSentAgainForTheSamePurpose() throws Exception {
        String email = "again" + unique() + "@test.local";
        assertThat(post("/sys/captcha/email", Map.of("email", email, "fromType", 1)).get("code").asInt()).isEqualTo(200);
        // Reading the mail empties the inbox, but the code stays valid on the server, so a second
        // send for the same fromType is refused.
        mailCode(email);
        JsonNode again = post("/sys/captcha/email", Map.of("email", email, "fromType", 1));
        assertThat(again.get("msg").asText()).contains("请不要频繁发送验证码");
        // The same rule applies to phone codes, here with fromType 3.
        String phone = phone();
        assertThat(post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 3)).get("code").asInt()).isEqualTo(200);
        assertThat(smsCode(phone)).matches("\\d{6}");
        assertThat(post("/sys/captcha/phone", Map.of("phone", phone, "fromType", 3)).get("msg").asText()).contains("请不要频繁发送验证码");
    }
}

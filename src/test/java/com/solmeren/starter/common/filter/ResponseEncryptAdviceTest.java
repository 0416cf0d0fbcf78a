/*
 * Checks that answers for paths listed in the response-encrypt setting come back flagged encry,
 * with data that is AES/CBC ciphertext under the configured key and iv. Calls carrying the
 * feignRequestSign header, and paths not listed, come back plain. The listed paths are changed on
 * the shared GlobalConfig at run time and restored in finally, so other tests in the same context
 * see the shipped value.
 */
package com.solmeren.starter.common.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.ResponseEncrypt;
import com.solmeren.starter.common.vo.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class ResponseEncryptAdviceTest extends AbstractServerTest {

    private static final String PATH = "/sys/userCacheClear";

    /**
     * The plain data the path answers, compared after decryption and in the unencrypted cases.
     */
    private static final String PLAIN = "user cache cleared success, please clear other node";

    @Resource
    private GlobalConfig globalConfig;

    @Test
    void listedPathsAnswerEncryptedDataOthersAndFeignCallsPlain() throws Exception {
        ResponseEncrypt encrypt = globalConfig.getResponseEncrypt();
        String shipped = encrypt.getPath();
        try {
            // The setting is a comma-separated list that mixes an ant-style pattern with an exact
            // path.
            encrypt.setPath("/sys/log/**," + PATH);
            R<?> answer = call(SignIn.with(SignIn.admin()));
            assertThat(answer.isEncry()).isTrue();
            // The ciphertext decrypts to the JSON form of the string, quotes included.
            assertThat(decrypt((String) answer.getData(), encrypt)).isEqualTo(JSONObject.toJSONString(PLAIN));

            HttpHeaders feign = new HttpHeaders();
            feign.putAll(SignIn.with(SignIn.admin()).getHeaders());
            feign.set("feignRequestSign", "feignRequestSign");
            // The same path with the feignRequestSign header is answered plain.
            answer = call(new HttpEntity<>(feign));
            assertThat(answer.isEncry()).isFalse();
            assertThat(answer.getData()).isEqualTo(PLAIN);

            // With only the log pattern left, the path is no longer listed, so the answer is
            // plain.
            encrypt.setPath("/sys/log/**");
            answer = call(SignIn.with(SignIn.admin()));
            assertThat(answer.isEncry()).isFalse();
            assertThat(answer.getData()).isEqualTo(PLAIN);
        } finally {
            encrypt.setPath(shipped);
        }
    }

    private R<?> call(HttpEntity<Object> request) {
        return rest.exchange(PATH, HttpMethod.GET, request, R.class).getBody();
    }

    private static String decrypt(String data, ResponseEncrypt encrypt) throws Exception {
        // Decrypts with the same key and iv as the advice. Both are UTF-8 bytes of the configured
        // strings, and the data arrives Base64-encoded.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encrypt.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(encrypt.getIv().getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}

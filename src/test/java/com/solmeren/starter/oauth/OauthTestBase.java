package com.solmeren.starter.oauth;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.common.module.login.cache.SysCaptchaCache;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.shiro.crypto.hash.Sha256Hash;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Calls of the login, register and password flows over HTTP, and the codes they send, read where they arrive:
 * GreenMail's POP3 (127.0.0.1:3110) for mail, the SMS stand-in's /messages for SMS, the captcha cache for the image.
 */
abstract class OauthTestBase extends AbstractServerTest {

    /** a path that needs a signed-in user */
    static final String PROTECTED = "/sys/user/current";

    static final String ADMIN = "admin";
    static final String ADMIN_PWD = "Admin@Gc2026";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 100);

    @Resource
    private IStarterCache starterCache;

    /** the form in which clients send passwords */
    static String hash(String pwd) {
        return new Sha256Hash(new Sha256Hash(pwd).toHex() + pwd).toHex();
    }

    /** a number not used before on this database */
    static String unique() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    static String phone() {
        return "13" + String.format("%09d", SEQ.incrementAndGet() % 1_000_000_000L);
    }

    JsonNode post(String path, Object body) throws Exception {
        return post(path, body, null);
    }

    JsonNode post(String path, Object body, String token) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("token", token);
        }
        return MAPPER.readTree(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), String.class).getBody());
    }

    /** the answer of a GET of the protected path with the token */
    String openProtected(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return rest.exchange(PROTECTED, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    /** fetches an image captcha for a new uuid; answers the uuid and its code */
    String[] imageCaptcha() {
        String uuid = UUID.randomUUID().toString();
        var image = rest.getForEntity("/sys/captcha?uuid=" + uuid, byte[].class);
        assertThat(image.getHeaders().getContentType().toString()).isEqualTo("image/jpeg");
        return new String[]{uuid, starterCache.get(SysCaptchaCache.class, uuid, String.class)};
    }

    JsonNode login(String username, String pwd) throws Exception {
        String[] captcha = imageCaptcha();
        return post("/sys/login", Map.of("username", username, "password", hash(pwd), "terminal", "pc",
                "uuid", captcha[0], "captcha", captcha[1]));
    }

    JsonNode register(String path, String name, String hashedPwd) throws Exception {
        String[] captcha = imageCaptcha();
        return post(path, Map.of("username", name, "password", hashedPwd, "terminal", "pc", "uuid", captcha[0], "captcha", captcha[1]));
    }

    /** the code of the newest mail GreenMail holds for the address (all its mail is then deleted) */
    String mailCode(String email) throws Exception {
        for (int i = 0; i < 20; i++) {
            Store store = Session.getInstance(new Properties()).getStore("pop3");
            store.connect("127.0.0.1", 3110, email, email);
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            Message[] messages = inbox.getMessages();
            Object content = messages.length == 0 ? null : messages[messages.length - 1].getContent();
            String body = content instanceof Multipart ? String.valueOf(((Multipart) content).getBodyPart(0).getContent()) : (String) content;
            for (Message message : messages) {
                message.setFlag(Flags.Flag.DELETED, true);
            }
            inbox.close(true);
            store.close();
            if (body != null) {
                Matcher code = Pattern.compile("验证码为: (\\w+)").matcher(body);
                assertThat(code.find()).as(body).isTrue();
                return code.group(1);
            }
            Thread.sleep(250);
        }
        throw new AssertionError("no mail for " + email);
    }

    /** the code of the newest SMS the YiDun stand-in kept for the phone */
    String smsCode(String phone) throws Exception {
        JsonNode messages = MAPPER.readTree(new RestTemplate().getForObject("http://127.0.0.1:18189/messages?mobile=" + phone, String.class));
        assertThat(messages.size()).as("SMS to " + phone).isPositive();
        return MAPPER.readTree(messages.get(messages.size() - 1).get("params").asText()).get("code").asText();
    }
}

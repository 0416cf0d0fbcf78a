/*
 * Starts a second instance of the application with the cloud profile beside this test's context,
 * which acts as the user centre. The tests check that the cloud instance forwards /sys calls to
 * the user centre, authenticates its tokens and app-signed calls, applies its permissions, and
 * reads its logs through ISysLogApi. The second instance is built lazily in a BeforeEach guarded
 * by a static field, so the class builds it once and closes it in AfterAll. cloudRest talks to the
 * cloud instance and rest to the user centre. signed builds an app-signed header set for any
 * secret, so good and forged calls use the same code.
 */
package com.solmeren.starter.cloud.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.authority.api.ISysLogApi;
import com.solmeren.starter.cloud.security.filter.CloudStarterUcRequestFilter;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.init.LicenseVerify;
import com.solmeren.starter.common.module.log.vo.SysLogVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.dto.SysLogSearchDTO;
import com.solmeren.starter.core.service.ISysLogService;
import com.solmeren.starter.plugins.report.server.GcStarterPluginsReportServerApplication;
import com.solmeren.uc.sdk.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryClient;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Cloud mode: this test's context is the first instance (the user centre, served under /uc too); a second instance of
 * the program, with the profile "cloud", is started here once for the class, in this JVM, pointed at the first one.
 */
class CloudModeTest extends AbstractServerTest {

    /**
     * Static because JUnit makes a new test instance per method, and the cloud instance must
     * outlive them all.
     */
    private static ConfigurableApplicationContext cloud;

    private static TestRestTemplate cloudRest;

    /**
     * The user centre's port exists only on an injected instance. That is why the start happens in
     * BeforeEach, not in a static BeforeAll.
     */
    @LocalServerPort
    private int ucPort;

    @Resource
    private ApplicationContext uc;

    @Resource
    private SysUserDao userDao;

    @Resource
    private ISysLogService logService;

    @BeforeEach
    void startCloudInstance() {
        // Only the first test of the class starts the instance. Later ones reuse it.
        if (cloud == null) {
            SpringApplication app = new SpringApplication(GcStarterPluginsReportServerApplication.class);
            app.setAdditionalProfiles("cloud");
            // as in the first instance's test context: the licence check replaced, in test code only; the xxl-job
            // executor left out, its handlers can be registered once per JVM
            app.addInitializers(context -> context.addBeanFactoryPostProcessor(beanFactory -> {
                ((BeanDefinitionRegistry) beanFactory).removeBeanDefinition("licenseVerify");
                ((BeanDefinitionRegistry) beanFactory).removeBeanDefinition("xxlJobExecutor");
                // Removing the licence-check and job-executor definitions and then registering a
                // mock keeps the bean name resolvable without running the real check.
                beanFactory.registerSingleton("licenseVerify", Mockito.mock(LicenseVerify.class));
            }));
            // The same URL serves as the uc setting and as discovery entries for the uc and
            // authority services, so both kinds of lookup land on this test's server.
            String ucUrl = "http://127.0.0.1:" + ucPort;
            // Port 0 picks a free port. The distinct Quartz scheduler name keeps the two
            // schedulers in one JVM from sharing a name.
            cloud = app.run("--server.port=0", "--gc.starter.module.uc.url=" + ucUrl,
                    "--spring.cloud.discovery.client.simple.instances.uc[0].uri=" + ucUrl,
                    "--spring.cloud.discovery.client.simple.instances.authority[0].uri=" + ucUrl,
                    "--spring.quartz.scheduler-name=cloudScheduler");
            // static helpers of the tests keep reading the first instance
            new SpringContextUtils().setApplicationContext(uc);
            // The real port is only known once the instance is running.
            int cloudPort = ((ServletWebServerApplicationContext) cloud).getWebServer().getPort();
            cloudRest = new TestRestTemplate();
            // The base URL lets the tests pass relative paths to cloudRest.
            cloudRest.setUriTemplateHandler(new org.springframework.web.util.DefaultUriBuilderFactory("http://127.0.0.1:" + cloudPort));
        }
    }

    @AfterAll
    static void stopCloudInstance() {
        // The guard covers a run where no test started the instance.
        if (cloud != null) {
            // its Redis subscription runs on a thread of its own that the close leaves running
            cloud.getBeansOfType(redis.clients.jedis.JedisPubSub.class).values().forEach(redis.clients.jedis.JedisPubSub::unsubscribe);
            // Unsubscribing first lets the Redis listener thread end before the context closes.
            cloud.close();
        }
    }

    @Test
    void aSysCallIsForwardedToTheUserCentreAndItsAnswerComesBack() {
        // The admin token comes from the user centre and is accepted by the cloud instance.
        R<?> page = cloudRest.exchange("/sys/user?current=1&size=50&searchKey=admin", HttpMethod.GET, SignIn.with(SignIn.admin()), R.class).getBody();
        assertThat(page.getCode()).isEqualTo(200);
        assertThat(page.getData().toString()).contains("username=admin");

        // The captcha is binary and must pass through the forwarding unchanged, so its size and
        // first byte are checked.
        byte[] captcha = cloudRest.getForObject("/sys/captcha?uuid=" + UUID.randomUUID(), byte[].class);
        assertThat(captcha).hasSizeGreaterThan(100);
        // an image (PNG, GIF or JPEG), not JSON
        assertThat(captcha[0]).isIn((byte) 0x89, (byte) 'G', (byte) 0xFF);
    }

    @Test
    void queryValuesReachTheUserCentreAsSentAndAnotherOriginGetsNoCredentials() {
        // a real name with braces, a hash, an equals and a plus sign, searched for in full
        SysUserEntity user = new SysUserEntity();
        user.setUsername("cloud-rd-" + UUID.randomUUID());
        // Braces would read as URI template variables, and #, = and + carry meaning in a URL.
        // total=1 shows the full value arrived as sent.
        user.setRealName("R{" + user.getUsername() + "}#1=1+1");
        user.setStatus(1);
        user.setTenantManager(false);
        userDao.insert(user);
        HttpHeaders headers = new HttpHeaders();
        headers.putAll(SignIn.with(SignIn.admin()).getHeaders());
        headers.setOrigin("http://127.0.0.1:8000");
        // Passing the name as a URI variable makes the template encode it, not the test.
        ResponseEntity<R> answer = cloudRest.exchange("/sys/user?current=1&size=50&searchKey={key}", HttpMethod.GET, new HttpEntity<>(headers), R.class, user.getRealName());
        assertThat(answer.getBody().getCode()).as(answer.getBody().getMsg()).isEqualTo(200);
        assertThat(answer.getBody().getData().toString()).contains("total=1,").contains("username=" + user.getUsername());
        // the page of the other origin reads the answer with the token it sends, but no cookie is let through
        assertThat(answer.getHeaders().getAccessControlAllowOrigin()).isEqualTo("http://127.0.0.1:8000");
        // The other origin is allowed to read the answer, but credentials are not.
        assertThat(answer.getHeaders().getAccessControlAllowCredentials()).isFalse();
    }

    @Test
    void withNoUserCentreFoundTheFilterAnswersAnErrorR() throws Exception {
        // The filter is built outside Spring with its fields set by hand. The empty discovery
        // client holds no user-centre instance.
        CloudStarterUcRequestFilter filter = new CloudStarterUcRequestFilter();
        ReflectionTestUtils.setField(filter, "globalConfig", uc.getBean(GlobalConfig.class));
        ReflectionTestUtils.setField(filter, "restTemplate", new RestTemplate());
        ReflectionTestUtils.setField(filter, "discoveryClient", new SimpleDiscoveryClient(new SimpleDiscoveryProperties()));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sys/user");
        request.setServletPath("/sys/user");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        // No request reached the chain, so the filter stopped the call and wrote the 404 answer
        // itself.
        assertThat(chain.getRequest()).isNull();
        assertThat(response.getContentAsString()).contains("\"code\":404").contains("not get uc server");
    }

    @Test
    void aTokenOfTheUserCentreIsAuthenticatedThroughTheRealmAndItsPermissionsApply() {
        String admin = SignIn.admin();
        // authenticated: the call reaches the dispatcher, which has no such path
        assertThat(cloudRest.exchange("/no-such-path", HttpMethod.GET, SignIn.with(admin), String.class).getStatusCodeValue()).isEqualTo(404);
        // permissions of the user's menus at the user centre
        String deleteGroup = "/xxlJob/jobGroup/delete/0";
        // Deleting job group 0 only needs to pass authorisation, so any code other than 401 or 403
        // counts. A user with no roles gets 403.
        assertThat(cloudRest.exchange(deleteGroup, HttpMethod.POST, SignIn.with(admin), R.class).getBody().getCode()).isNotIn(401, 403);
        assertThat(cloudRest.exchange(deleteGroup, HttpMethod.POST, SignIn.with(SignIn.token(userWithoutRoles().getId())), R.class).getBody().getCode()).isEqualTo(403);
    }

    @Test
    void aBadTokenOrAForgedSignatureIsRefused() {
        // A malformed token and no token at all both give 401.
        assertThat(cloudRest.exchange("/no-such-path", HttpMethod.GET, SignIn.with("no.jwt.here"), R.class).getBody().getCode()).isEqualTo(401);
        assertThat(cloudRest.getForObject("/no-such-path", R.class).getCode()).isEqualTo(401);

        // A signature made with the wrong secret is refused by both instances. The correct app
        // secret makes the user centre act as admin.
        HttpEntity<Object> forged = signed("admin", "not-the-secret");
        assertThat(cloudRest.exchange("/no-such-path", HttpMethod.GET, forged, R.class).getBody().getCode()).isEqualTo(401);
        assertThat(rest.exchange("/uc/sys/user/current", HttpMethod.GET, forged, R.class).getBody().getCode()).isEqualTo(401);
        // the user centre takes a call signed with the app's secret as the named user
        R<?> current = rest.exchange("/uc/sys/user/current", HttpMethod.GET, signed("admin", uc.getBean(GlobalConfig.class).getApp("uc").getAppSecret()), R.class).getBody();
        assertThat(current.getCode()).isEqualTo(200);
        assertThat(current.getData().toString()).contains("username=admin");
    }

    @Test
    void theLogApiAnswersTheUserCentresLogPageFilteredByTheSearch() {
        String operation = "cloud-log-" + UUID.randomUUID();
        SysLogEntity entity = new SysLogEntity();
        entity.setOperation(operation);
        entity.setType(1);
        entity.setUsername("admin");
        logService.save(entity);

        SysLogSearchDTO search = new SysLogSearchDTO();
        search.setSearchKey(operation);
        search.setCurrent(1L);
        search.setSize(10L);
        // putAnonUser gives the API call a current user outside any request. It is removed in
        // finally so later work on this thread does not see it.
        CurrentUserBase admin = new CurrentUserBase();
        admin.setName("admin");
        UserUtils.putAnonUser(admin);
        try {
            R<PageVO<SysLogVO>> page = cloud.getBean(ISysLogApi.class).getPage(search);
            assertThat(page.getCode()).isEqualTo(200);
            assertThat(page.getData().getList()).extracting(SysLogVO::getOperation).containsExactly(operation);
            // The entry was saved with type 1, so filtering by type 2 leaves the page empty.
            search.setType(2);
            assertThat(cloud.getBean(ISysLogApi.class).getPage(search).getData().getList()).isEmpty();
        } finally {
            UserUtils.removeAnonUser();
        }
    }

    /** a call signed as FeignRequestFilter signs it, with the given secret */
    private static HttpEntity<Object> signed(String username, String secret) {
        // The signature is computed over these five headers only and then added as u-signature,
        // which is not part of the signed set.
        Map<String, String> header = new HashMap<>();
        header.put("u-uname", username);
        header.put("u-appKey", "gc-starter-uc");
        header.put("u-once", UUID.randomUUID().toString().replace("-", ""));
        header.put("u-sign", "sign");
        header.put("u-timestamp", String.valueOf(System.currentTimeMillis()));
        HttpHeaders headers = new HttpHeaders();
        header.forEach(headers::set);
        headers.set("u-signature", SignUtils.sign(header, secret));
        return new HttpEntity<>(headers);
    }

    private SysUserEntity userWithoutRoles() {
        // Reuses the roleless user if an earlier run already inserted it. SignIn.user gives null
        // when the name is absent.
        SysUserEntity user = SignIn.user("cloud-no-roles");
        if (user == null) {
            user = new SysUserEntity();
            user.setUsername("cloud-no-roles");
            user.setRealName("cloud-no-roles");
            user.setStatus(1);
            user.setTenantManager(false);
            userDao.insert(user);
        }
        return user;
    }
}

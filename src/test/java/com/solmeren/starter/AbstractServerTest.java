package com.solmeren.starter;

import com.solmeren.starter.common.init.LicenseVerify;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.plugins.report.server.GcStarterPluginsReportServerApplication;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;

/**
 * The whole program on a random port, started behind the licence check (LicenseVerify replaced here, in tests only).
 * Every test extends this class, so that they share one context.
 */
@SpringBootTest(classes = GcStarterPluginsReportServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AbstractServerTest {

    @MockBean
    protected LicenseVerify licenseVerify;

    @Resource
    protected TestRestTemplate rest;

    @Resource
    private ApplicationContext context;

    /** a test with a context of its own (@DirtiesContext) leaves SpringContextUtils on that context, closed after it */
    @BeforeEach
    void bindSpringContextUtils() {
        new SpringContextUtils().setApplicationContext(context);
    }
}

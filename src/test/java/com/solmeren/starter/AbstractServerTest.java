package com.solmeren.starter;

import com.solmeren.starter.common.init.LicenseVerify;
import com.solmeren.starter.plugins.report.server.GcStarterPluginsReportServerApplication;

import javax.annotation.Resource;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.web.client.TestRestTemplate;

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
}

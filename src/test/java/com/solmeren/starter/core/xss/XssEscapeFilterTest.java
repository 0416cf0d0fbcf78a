/*
 * Drives the registered XSS filter directly, with a mock request, response and chain. It checks
 * that the request passed down the chain has its parameter cleaned by a whitelist, whichever of
 * the three parameter accessors a handler uses.
 */
package com.solmeren.starter.core.xss;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;

import javax.annotation.Resource;
import javax.servlet.ServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class XssEscapeFilterTest extends AbstractServerTest {

    @Resource
    private FilterRegistrationBean<?> xssFilterRegistrationBean;

    @Test
    void parametersReachTheHandlerCleanedByTheWhitelist() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/any");
        // The input mixes a script element, a bare ampersand, an img with an event handler, and a
        // span and an h1 that carry a style together with onclick.
        request.addParameter("content", "<script>alert(1)</script><b>bold</b> & <img src=\"/a.png\" onerror=\"x()\">"
                + "<span style=\"color:red\" onclick=\"x()\">red</span><h1 style=\"margin:0\">title</h1>");
        MockFilterChain chain = new MockFilterChain();
        // MockFilterChain records the request it receives, which is the wrapped request a handler
        // would see.
        xssFilterRegistrationBean.getFilter().doFilter(request, new MockHttpServletResponse(), chain);

        ServletRequest passed = chain.getRequest();
        // The script element is dropped with its content, & is escaped, on* attributes are
        // removed, and src and style survive.
        String cleaned = "<b>bold</b> &amp; <img src=\"/a.png\"><span style=\"color:red\">red</span><h1 style=\"margin:0\">title</h1>";
        assertThat(passed.getParameter("content")).isEqualTo(cleaned);
        // Array and map access are checked too, since each accessor is its own path through the
        // wrapper.
        assertThat(passed.getParameterValues("content")).containsExactly(cleaned);
        assertThat(passed.getParameterMap().get("content")).containsExactly(cleaned);
    }
}

/*
 * A Shiro filter that forces authentication on every request. isAccessAllowed always returns
 * false, so onAccessDenied runs for each call. It refuses calls carrying neither a token nor a
 * u-signature header; otherwise executeLogin builds a token through createToken and passes it to
 * the realms. A non-blank u-signature header takes precedence and yields a SignatureAuthToken
 * holding the request; otherwise the token text that TokenUtils finds under the Jwt settings
 * becomes a ShiroAuthToken. Refusals are written as a JSON R body with code 401.
 */
package com.solmeren.starter.core.shiro;

import com.solmeren.starter.cloud.security.shiro.ShiroAuthToken;
import com.solmeren.starter.cloud.security.shiro.SignatureAuthToken;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.json.JSON;
import com.solmeren.starter.common.utils.TokenUtils;
import com.solmeren.starter.common.vo.R;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs each call in with its token (header, cookie or parameter named jwt.tokenKey), or with the signature of a call
 * of another service; a call without a valid token is answered R 401.
 */
public class ShiroAuthFilter extends AuthenticatingFilter {

    private static final Logger log = LoggerFactory.getLogger(ShiroAuthFilter.class);

    /**
     * Its presence alone selects the signature path, both here and in the check in onAccessDenied.
     */
    private static final String SIGNATURE_HEADER = "u-signature";

    private final Jwt jwt;

    public ShiroAuthFilter(Jwt jwt) {
        this.jwt = jwt;
    }

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        // a signed call of another service (FeignRequestFilter's u-* headers)
        String signature = ((HttpServletRequest) request).getHeader(SIGNATURE_HEADER);
        // A blank header counts as absent, so the call falls back to the token.
        if (StringUtils.isNotBlank(signature)) {
            SignatureAuthToken token = new SignatureAuthToken(signature);
            token.setRequest((HttpServletRequest) request);
            return token;
        }
        // onAccessDenied has already ruled out a blank token together with a blank signature, so
        // this path always has token text.
        return new ShiroAuthToken(TokenUtils.getToken((HttpServletRequest) request, jwt));
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Returning false means no request passes on an earlier login; each one goes through
        // onAccessDenied.
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        if (StringUtils.isBlank(TokenUtils.getToken((HttpServletRequest) request, jwt))
                && StringUtils.isBlank(((HttpServletRequest) request).getHeader(SIGNATURE_HEADER))) {
            writeUnauthenticated(response, "check if you set token in (header|cookie|path)");
            // Returning false stops the filter chain, so the JSON body written is the whole
            // answer.
            return false;
        }
        // executeLogin returns true on success, letting the request continue; on failure it
        // returns what onLoginFailure returns.
        return executeLogin(request, response);
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        // For example, the realm's null-user refusal has no cause and keeps its own message, a
        // GlobalException from the signature check shows that exception's message, and any other
        // cause shows the generic invalid-token text.
        log.debug("token认证失败", e);
        // the realms' own refusals keep their message; a token that does not parse gets a plain one
        String msg = e.getCause() == null ? e.getMessage()
                : e.getCause() instanceof GlobalException ? e.getCause().getMessage() : "token无效，请重新登录";
        // A write error is only logged; the request is refused either way, because false is
        // returned.
        try {
            writeUnauthenticated(response, msg);
        } catch (IOException ioe) {
            log.error("写出认证失败结果失败", ioe);
        }
        return false;
    }

    private void writeUnauthenticated(ServletResponse response, String msg) throws IOException {
        // The content type is set before getWriter so the writer encodes the Chinese messages as
        // UTF-8.
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write(JSON.toJSONString(R.error(401, msg)));
    }
}

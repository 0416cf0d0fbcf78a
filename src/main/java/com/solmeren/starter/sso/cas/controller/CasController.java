/*
 * Handles the browser's return from CAS login by checking the ticket with the CAS server and
 * mapping the returned user name to a local user. For that user it issues a token and writes a
 * login log entry. Each failure ends in a redirect to the UI's 403 page, except an unknown user,
 * which is passed to the no-user handler. The ticket-to-token entry put in the shared cache is
 * what the single-logout filter later reads, so both must agree on the TicketCache key.
 */
package com.solmeren.starter.sso.cas.controller;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.utils.HttpUtils;
import com.solmeren.starter.common.utils.IPUtils;
import com.solmeren.starter.common.utils.XmlUtils;
import com.solmeren.starter.core.service.ISysLogService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.core.sso.cas.cache.TicketCache;
import com.solmeren.starter.sso.cas.config.CasConfig;
import com.solmeren.starter.core.sso.cas.service.ICasNoUserService;
import com.google.common.base.Stopwatch;

import eu.bitwalker.useragentutils.UserAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/cas")
public class CasController {

    private static final Logger log = LoggerFactory.getLogger(CasController.class);

    @Resource
    private CasConfig casConfig;

    @Resource
    private ISysUserService userService;

    @Resource
    private ISysTokenService tokenService;

    @Resource
    private IStarterCache starterCache;

    @Resource
    private ICasNoUserService casNoUserService;

    @Resource
    private GlobalConfig globalConfig;

    @Resource
    private ISysLogService logService;

    /**
     * The method answers only with redirects. On success it sends the new token to the UI under
     * the configured JWT token key, so the UI, not this controller, stores it.
     */
    @RequestMapping("/login")
    public void validateLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Stopwatch stopwatch = Stopwatch.createStarted();
        String ticket = request.getParameter("ticket");
        // A missing domain becomes an empty string, so uiUrl and serviceUrl fall back to the bare
        // configured paths.
        String domain = StringUtils.defaultString(request.getParameter("domain"));
        log.info("ticket: {}, domain: {}", ticket, domain);
        String uiUrl = domain + casConfig.getUiUrl();
        String serviceUrl = domain + casConfig.getService();
        if (StringUtils.isBlank(ticket)) {
            log.error("校验ticket失败，ticket 不能为空");
            response.sendRedirect(uiUrl + "/403?code=loginError");
            return;
        }
        // The service URL sent for validation must match the one this controller was registered
        // under with CAS. So the domain query parameter is added back only when the domain is not
        // blank. For example, domain D and service /s give D/s?domain=D.
        String authUrl = casConfig.getServerUrlPrefix() + casConfig.getServiceValidateSuffix();
        if (StringUtils.isNotBlank(domain)) {
            serviceUrl = serviceUrl + "?domain=" + domain;
        }
        // Only the ticket is URL-encoded here; serviceUrl is appended as built.
        authUrl = authUrl + "?service=" + serviceUrl + "&ticket=" + URLEncoder.encode(ticket, "utf-8");
        Response validateResponse = HttpUtils.get(authUrl, null);
        // The body is read before the status check so that both the failure log and the XML
        // parsing below can use it.
        String body = validateResponse.body().string();
        log.debug("响应报文:{}", body);
        if (!validateResponse.isSuccessful()) {
            log.error("校验ticket失败：{}", body);
            validateResponse.close();
            response.sendRedirect(uiUrl + "/403");
            return;
        }
        // A validation reply can succeed at the HTTP level yet carry an authenticationFailure
        // element. Any non-blank text there counts as a failed login.
        String error = XmlUtils.getTextForElement(body, "authenticationFailure");
        if (StringUtils.isNotBlank(error)) {
            log.error("登录失败,{}", body);
            validateResponse.close();
            response.sendRedirect(uiUrl + "/403?code=loginError");
            return;
        }
        String username = XmlUtils.getTextForElement(body, "user");
        if (StringUtils.isBlank(username)) {
            log.error("登录失败,报文中未找到user,{}", body);
            response.sendRedirect(uiUrl + "/403?code=loginError");
            return;
        }
        // The CAS user name is looked up as the local account name. A null result means the
        // account does not exist in this system.
        SysUserEntity user = userService.getByCount(username);
        if (user == null) {
            // 本系统不存在该用户
            log.error("登录失败,本系统不存在该用户,{}", username);
            // The no-user handler receives the raw validation body and the response, so it alone
            // decides what the browser receives.
            casNoUserService.handle(request, response, ticket, body);
            return;
        }
        // 创建token
        SysTokenVO token = tokenService.create(user.getId());
        // Stored under the ticket so that a later CAS logout request, which names the ticket as
        // SessionIndex, can find the token issued here.
        TicketCache ticketCache = new TicketCache();
        ticketCache.setTicket(ticket);
        ticketCache.setToken(token.getToken());
        starterCache.put(TicketCache.class, ticketCache.getTicket(), ticketCache);
        String tokenKey = globalConfig.getJwt().getTokenKey();
        // 记录登录日志
        SysLogEntity logEntity = new SysLogEntity();
        // Type 9 tags this entry as a CAS login record. The fields below come from the current
        // request and the matched user.
        logEntity.setType(9);
        logEntity.setModule("登录");
        logEntity.setOperation("登录");
        logEntity.setMethod("login");
        logEntity.setParams("[]");
        // 获得客户端的代理信息
        String agentStr = request.getHeader("User-Agent");
        // 解析用户代理信息，并设置相应的属性
        if (StringUtils.isNotBlank(agentStr)) {
            UserAgent agent = UserAgent.parseUserAgentString(agentStr);
            logEntity.setBrowserName(agent.getBrowser().getName());
            logEntity.setDeviceName(agent.getOperatingSystem().getName());
            // The stored header is cut to its first 255 characters. A 300-character header keeps
            // characters 0 to 254, and shorter ones are kept whole.
            agentStr = StringUtils.substring(agentStr, 0, 255);
            logEntity.setUserAgent(agentStr);
        }
        // 获取客户端ip
        logEntity.setClientIp(IPUtils.getIp(request, " | "));
        // 设置操作的URI地址
        String requestUri = request.getServletPath();
        logEntity.setRequestUri(requestUri);
        // 设置本地操作（如GET、POST、PUT）
        logEntity.setRequestMethod(request.getMethod());
        String queryString = request.getQueryString();
        if (StringUtils.isNotBlank(queryString)) {
            // The query string, which holds the ticket and domain, is stored decoded so the log
            // shows readable values.
            logEntity.setQueryString(URLDecoder.decode(queryString, "utf-8"));
        }
        logEntity.setUsername(username);
        logEntity.setRealName(user.getRealName());
        logEntity.setTenantId(user.getTenantId());
        logEntity.setOrgId(user.getOrgId());
        logEntity.setCreateBy(user.getId());
        // Elapsed time runs from the start of the method through ticket validation, token creation
        // and caching, up to this point.
        logEntity.setElapsedTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
        logService.save(logEntity);
        response.sendRedirect(uiUrl + "/sys/cas?" + tokenKey + "=" + token.getToken());
    }
}

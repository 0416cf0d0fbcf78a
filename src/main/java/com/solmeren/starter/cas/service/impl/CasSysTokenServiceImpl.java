/*
 * Issues and resolves signed JWTs for the CAS sign-in, using the algorithm, secret, issuer, expiry
 * and store strategy from GlobalConfig. The session-based create loads the user, packs its fields
 * into claims with a fresh id, and signs them through the claims-based create. Unless the strategy
 * is NONE, it also caches a SysTokenCache under that id, with browser, device and IP from the
 * current request. It also caches a CasTicketTokenCache under the session id, which the login
 * controller reads back to reuse a token. getUserFromToken reverses this: with NONE it relies on
 * the claims alone; otherwise it needs the cache entry and rebuilds the user from the database.
 */
package com.solmeren.starter.cas.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.solmeren.starter.cas.cache.CasTicketTokenCache;
import com.solmeren.starter.cas.service.ICasSysTokenService;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.IPUtils;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.plugins.cache.common.policy.GetPolicy;

import eu.bitwalker.useragentutils.UserAgent;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class CasSysTokenServiceImpl implements ICasSysTokenService {

    private final static Logger log = LoggerFactory.getLogger(CasSysTokenServiceImpl.class);

    @Autowired
    private GlobalConfig globalConfig;

    @Autowired
    private IStarterCache starterCache;

    @Autowired
    private ISysUserService userService;


    @Override
    public String create(String userId, Map<String, Object> claims) {
        // Expiration is configured in seconds and multiplied by 1000L into milliseconds; a value
        // of 7200 expires the token two hours after issue. The audience is the user id as a
        // string, which is "null" for a null id.
        Jwt jwtConfig = globalConfig.getJwt();
        JwtBuilder builder = Jwts.builder()
                .signWith(SignatureAlgorithm.forName(jwtConfig.getAlg()), jwtConfig.getSecret())
                .setClaims(claims)
                .setIssuer(jwtConfig.getIssuer())
                .setAudience(userId + "")
                .setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + jwtConfig.getExpiration() * 1000L));
        // The claims must hold an id entry, or get returns null and toString throws. The same
        // value becomes the JWT id, which getUserFromToken uses as the cache key.
        builder.setId(claims.get("id").toString());
        return builder.compact();
    }

    @Override
    public SysTokenVO create(String userId, String JSESSIONID) {
        // An unknown id throws GlobalException with 404 rather than returning null; the controller
        // turns that into a logout redirect.
        SysUserEntity user = userService.getById(userId);
        if (user == null) {
            throw new GlobalException("用户不存在", 404);
        }
        SysTokenVO tokenDTO = new SysTokenVO();
        Map<String, Object> claims = new HashMap<>(16);
        claims.put("uid", userId);
        claims.put("uname", user.getUsername());
        // rname falls back to the username when the real name is blank, the same rule used for the
        // cached entry and for getUserFromToken's result.
        claims.put("rname", StringUtils.isBlank(user.getRealName())?user.getUsername():user.getRealName());
        claims.put("tid", user.getTenantId());
        claims.put("oid", user.getOrgId());
        claims.put("dpType", user.getDataPermission());
        claims.put("tm", user.getTenantManager());
        // Each call gets a new id, so every login has its own SysTokenCache entry, while the
        // session entry written below is overwritten with the newest token.
        String id = IdWorker.getIdStr();
        claims.put("id", id);
        String token = create(user.getId(), claims);
        tokenDTO.setToken(token);

        GlobalConst.Jwt.StoreStrategy storeStrategy = globalConfig.getJwt().getStoreStrategy();
        // With NONE nothing is cached, so the controller never finds a session entry and issues a
        // new token on every visit.
        if (storeStrategy != GlobalConst.Jwt.StoreStrategy.NONE) {
            SysTokenCache tokenCache = BeanConvertUtils.convert(tokenDTO, SysTokenCache.class);
            // requireNonNull throws outside a request-bound thread, so this branch needs an active
            // servlet request.
            HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
            if (request != null) {
                String agentStr = request.getHeader("User-Agent");
                if (StringUtils.isNotBlank(agentStr)) {
                    UserAgent agent = UserAgent.parseUserAgentString(agentStr);
                    tokenCache.setBrowserName(agent.getBrowser().getName());
                    tokenCache.setDeviceName(agent.getOperatingSystem().getName());
                    tokenCache.setUserAgent(agentStr);
                }
                tokenCache.setIp(IPUtils.getIp(request));
            }
            tokenCache.setRealName(StringUtils.isBlank(user.getRealName())?user.getUsername():user.getRealName());
            tokenCache.setCreateDate(new Date());
            tokenCache.setUpdateDate(new Date());
            // The dead date is computed apart from the JWT's exp, so the two can differ by the
            // milliseconds between the calls.
            tokenCache.setDeadDate(DateTime.now().plusSeconds(globalConfig.getJwt().getExpiration()).toDate());
            tokenCache.setId(id);
            starterCache.put(SysTokenCache.class.getSimpleName(), id, tokenCache);

            //保存会话id与token的对应关系
            CasTicketTokenCache casTicketTokenCache = new CasTicketTokenCache();
            casTicketTokenCache.setTicket(JSESSIONID);
            casTicketTokenCache.setToken(token);
            // Keyed by session id, so a later login in the same session replaces the pair.
            starterCache.put(CasTicketTokenCache.class.getSimpleName(), JSESSIONID, casTicketTokenCache);
        }
        return tokenDTO;
    }

    /**
     * 从token中获取用户对象
     * @param token token
     * @return CurrentUserBase
     */
    @Override
    public CurrentUserBase getUserFromToken(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        // A malformed token or a bad signature throws here rather than returning null; an expired one answers null.
        Claims claims;
        try {
            claims = Jwts.parser()
                    .setSigningKey(globalConfig.getJwt().getSecret())
                    .parseClaimsJws(token)
                    .getBody();
        } catch (ExpiredJwtException e) {
            return null;
        }
        if (claims.getExpiration().before(new Date())) {
            return null;
        }
        GlobalConst.Jwt.StoreStrategy storeStrategy = globalConfig.getJwt().getStoreStrategy();
        // Stateless mode builds the user from claims only, so account changes made after issue are
        // not seen until a new token is issued. dpType must read back as Integer and tm as
        // Boolean.
        if (GlobalConst.Jwt.StoreStrategy.NONE == storeStrategy) {
            // 无状态登录，token保持登录信息，后台不存储缓存信息
            CurrentUserBase user = new CurrentUserBase();
            user.setId(claims.get("uid", String.class));
            user.setName(claims.get("uname", String.class));
            user.setRealName(claims.get("rname", String.class));
            user.setTenantId(claims.get("tid", String.class));
            user.setOrgId(claims.get("oid", String.class));
            user.setDataPermission(claims.get("dpType", Integer.class));
            user.setTenantManager(claims.get("tm", Boolean.class));
            user.setTokenId(claims.get("id", String.class));
            return user;
        }
        String tokenId = claims.get("id", String.class);
        if (StringUtils.isBlank(tokenId)) {
            return null;
        }
        // Without a cache entry for the token id, the token is refused even when its signature and
        // exp are valid, so removing the entry revokes the token.
        SysTokenCache userToken = starterCache.get(SysTokenCache.class, tokenId, SysTokenCache.class, GetPolicy.L2);
        if (userToken == null) {
            return null;
        }
        // The new update date is set on the fetched object; this method does not put it back into
        // the cache.
        userToken.setUpdateDate(new Date());
        // The account is reloaded on every call, so a user disabled after login is refused at
        // once: a null status or any status other than NORMAL logs an error and returns null.
        SysUserEntity dbUser = userService.getById(claims.get("uid", String.class));
        if (dbUser == null) {
            return null;
        }
        if (dbUser.getStatus() == null) {
            log.error("用户{}状态为空", dbUser.getUsername());
            return null;
        }
        if (!GlobalConst.User.Status.NORMAL.equals(dbUser.getStatus())) {
            log.error("用户{}状态为{}", dbUser.getUsername(), dbUser.getStatus());
            return null;
        }
        // Fields come from the database row rather than the claims, except the token id.
        CurrentUserBase user = new CurrentUserBase();
        user.setId(dbUser.getId());
        user.setName(dbUser.getUsername());
        user.setRealName(StringUtils.isBlank(dbUser.getRealName())?dbUser.getUsername():dbUser.getRealName());
        user.setTenantId(dbUser.getTenantId());
        user.setOrgId(dbUser.getOrgId());
        user.setDataPermission(dbUser.getDataPermission());
        user.setTenantManager(dbUser.getTenantManager());
        user.setTokenId(claims.get("id", String.class));
        return user;

    }
}

/*
 * Issues signed JWTs for users and turns incoming tokens back into a current-user object,
 * optionally backed by a cache of per-token session records. The three-argument create loads the
 * user, builds the claims uid, uname, rname, tid, oid and id, and signs them through the map-based
 * create. Unless the store strategy is NONE, it also stores a session record keyed by the token
 * id. getUserFromToken mirrors this: under NONE it trusts the verified claims alone, otherwise it
 * requires the cached record to hold the exact same token string and reloads the user to check
 * status. The kickout methods scan every cached record and invalidate those whose token belongs to
 * the given user.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.config.bean.Login;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.IPUtils;
import com.solmeren.starter.common.utils.TokenUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import eu.bitwalker.useragentutils.UserAgent;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Registered unless gc.starter.component.ISysTokenService names another implementation;
 * matchIfMissing makes this the default.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysTokenService", havingValue = "SysTokenServiceImpl", matchIfMissing = true)
public class SysTokenServiceImpl implements ISysTokenService {

	private static final Logger log = LoggerFactory.getLogger(SysTokenServiceImpl.class);

	@Autowired
	private GlobalConfig globalConfig;

	@Resource
	private IStarterCache starterCache;

	@Autowired
	private ISysUserService userService;

	@Override
	public String create(String userId, Map<String, Object> claims) {
		// Signs with the configured algorithm name and secret; expiry is now plus the configured
		// number of seconds, so 7200 gives a token valid for two hours, and the jti is taken from
		// the claims' "id" entry, which therefore must be present.
		Jwt jwtConfig = globalConfig.getJwt();

		// setClaims comes first because it replaces the whole claim set; the issuer, audience and
		// dates set afterwards are added on top of the caller's claims.
		JwtBuilder builder = Jwts.builder()
				.signWith(SignatureAlgorithm.forName(jwtConfig.getAlg()), jwtConfig.getSecret())
				// 保存自定义信息
				.setClaims(claims)
				// 签发者
				.setIssuer(jwtConfig.getIssuer())
				// 接收
				.setAudience(userId + "")
				// 签发时间
				.setIssuedAt(new Date())
				// 失效时间
				.setExpiration(new Date(System.currentTimeMillis() + jwtConfig.getExpiration().longValue() * 1000L));
		// 设置Id
		builder.setId(claims.get("id").toString());
		return builder.compact();
	}

	@Override
	public SysTokenVO create(String userId) {
		// Defaults the terminal to "pc".
		return this.create(userId, "pc");
	}

	@Override
	public SysTokenVO create(String userId, String terminal) {
		//获取用户
		SysUserEntity user = userService.getById(userId);
		// An unknown user is reported as a 404 GlobalException before any token is built.
		if (user == null) {
			throw new GlobalException("用户不存在", 404);
		}

		//生成token
		SysTokenVO tokenVO = new SysTokenVO();
		//构建载荷
		Map<String, Object> claims = new HashMap<>(16);
		claims.put("uid", userId);
		claims.put("uname", user.getUsername());
		// Real name falls back to the username when blank, matching what getUserFromToken returns.
		claims.put("rname", StringUtils.isBlank(user.getRealName()) ? user.getUsername() : user.getRealName());
		claims.put("tid", user.getTenantId());
		claims.put("oid", user.getOrgId());

		Login login = this.globalConfig.getLogin();
		// The token id is username:terminal, e.g. alice:pc; under any strategy other than
		// MULTI_TERMINAL a new login on the same terminal reuses this id, so its cache entry is
		// overwritten and the older token stops matching in getUserFromToken.
		String id = user.getUsername() + ":" + terminal;
		if (GlobalConst.Login.LoginStrategy.MULTI_TERMINAL == login.getLoginStrategy()) {
			// MULTI_TERMINAL appends a unique id from IdWorker, e.g. alice:pc_<n>, so parallel
			// logins keep separate cache entries.
			id = id + "_" + IdWorker.getIdStr();
		}
		claims.put("id", id);

		//创建jwt
		String token = this.create(user.getId(), claims);
		tokenVO.setToken(token);

		// 如果策略不为none 则向缓存中存
		GlobalConst.Jwt.StoreStrategy storeStrategy = this.globalConfig.getJwt().getStoreStrategy();
		if (storeStrategy != GlobalConst.Jwt.StoreStrategy.NONE) {
			// The record carries the token string, which getUserFromToken later compares against
			// the presented token.
			SysTokenCache tokenCache = BeanConvertUtils.convert(tokenVO, SysTokenCache.class);
			//获取浏览器信息(可能是在新开线程中)
			HttpServletRequest request = null;
			// Request details are best effort: with no request bound to the thread, requireNonNull
			// throws, the error is logged, and the record is still stored without browser, device
			// and IP.
			try {
				request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
				String agentStr = request.getHeader("User-Agent");
				if (StringUtils.isNotBlank(agentStr)) {
					UserAgent agent = UserAgent.parseUserAgentString(agentStr);
					tokenCache.setBrowserName(agent.getBrowser().getName());
					tokenCache.setDeviceName(agent.getOperatingSystem().getName());
					tokenCache.setUserAgent(agentStr);
				}
				tokenCache.setIp(IPUtils.getIp(request));
			} catch (Exception e) {
				log.error(ExceptionUtils.getStackTrace(e));
			}
			//登陆信息
			tokenCache.setRealName(StringUtils.isBlank(user.getRealName()) ? user.getUsername() : user.getRealName());
			Date now = new Date();
			tokenCache.setCreateDate(now);
			tokenCache.setUpdateDate(now);
			// The dead date uses the same window as the JWT expiry.
			Date dead = new Date(System.currentTimeMillis() + this.globalConfig.getJwt().getExpiration().longValue() * 1000L);
			tokenCache.setDeadDate(dead);
			tokenCache.setId(id);
			//向缓存中存
			starterCache.put(SysTokenCache.class.getSimpleName(), id, tokenCache);
		}
		return tokenVO;
	}

	@Override
	public void checkAllowedTerminal(String terminal) {
		// The terminal must be in the configured allowed set, otherwise a GlobalException names
		// it.
		Set<String> allowedTerminal = this.globalConfig.getLogin().getAllowedTerminal();
		if (!allowedTerminal.contains(terminal)) {
			throw new GlobalException("不支持终端: " + terminal + " 进行访问");
		}
	}

	@Override
	public CurrentUserBase getUserFromToken(String token) {
		// A blank token means no current user rather than an error.
		if (StringUtils.isBlank(token)) {
			return null;
		}
		GlobalConst.Jwt.StoreStrategy storeStrategy = this.globalConfig.getJwt().getStoreStrategy();
		// store 策略为 none 时 只要 jwt 验证通过即视为有效
		if (GlobalConst.Jwt.StoreStrategy.NONE == storeStrategy) {
			// parse 验证token 是否有效 验证通过的 claims 主要包含了信息有 id 、名称等
			Claims claims = Jwts.parser()
					.setSigningKey(this.globalConfig.getJwt().getSecret())
					.parseClaimsJws(token)
					.getBody();
			// With NONE there is no server-side record, so user data comes straight from the
			// signed claims and a token without an id claim yields null.
			String tokenId = claims.get("id", String.class);
			if (StringUtils.isBlank(tokenId)) {
				log.error("无法从jwt中获取id值，生成JWT的服务端未设置该值");
				return null;
			}
			// 组装当前用户信息
			CurrentUserBase user = new CurrentUserBase();
			user.setId(claims.get("uid", String.class));
			user.setName(claims.get("uname", String.class));
			user.setRealName(claims.get("rname", String.class));
			user.setTenantId(claims.get("tid", String.class));
			user.setOrgId(claims.get("oid", String.class));
			user.setTokenId(claims.get("id", String.class));

			// 注意：此处不对用户状态进行判断
			return user;
		}

		// parse 验证token 是否有效 验证通过的 claims 成功通过后解析
		Claims claims = Jwts.parser()
				.setSigningKey(this.globalConfig.getJwt().getSecret())
				.setAllowedClockSkewSeconds(System.currentTimeMillis())
				.parseClaimsJws(token)
				.getBody();

		// 缓存中获取用户的 token 对象 token 对象主要包含信息为 用户信息、 ip、浏览器 等
		String tokenId = claims.get("id", String.class);
		if (StringUtils.isBlank(tokenId)) {
			log.error("无法从jwt中获取id值，生成JWT的服务端未设置该值");
			return null;
		}
		// Fetches the session record stored by create under the same token id.
		SysTokenCache userToken = starterCache.get(SysTokenCache.class, tokenId, SysTokenCache.class);
		if (userToken == null) {
			// 此处根据业务所需 可抛异常，亦或返回前端提示，自行扩展
			log.error("token 未获取到，可能原因：(1) 太长时间没有访问，过期了，属于正常情况 (2) 多个节点服务器时间未同步 (3)token 缓存用的不是同一个中间件");
			return null;
		}
		//判断是否与header中token一致
		if (!StringUtils.equals(userToken.getToken(), token)) {
			// 此处根据业务所需 可抛异常，亦或返回前端提示，自行扩展
			log.error("用户: {} 可能被人顶下线了", userToken.getRealName());
			// A different token stored under this id means a newer login replaced this one, so the
			// older token is rejected.
			return null;
		}
		// Sliding expiry: each successful check moves the dead date forward by the configured
		// expiration, but the record is only written back at the end, after the user checks pass.
		userToken.setUpdateDate(new Date());
		Date dead = new Date(System.currentTimeMillis() + this.globalConfig.getJwt().getExpiration().longValue() * 1000L);
		userToken.setDeadDate(dead);

		// Unlike the NONE branch, the user is reloaded so deletions and status changes take effect
		// at once; only status NORMAL passes.
		SysUserEntity dbUser = userService.getById(claims.get("uid", String.class));
		if (dbUser == null) {
			//数据库中不存在该用户
			return null;
		}
		//校验用户状态是否正常
		if (dbUser.getStatus() == null) {
			log.error("用户{}状态异常,为空", dbUser.getUsername());
			return null;
		}
		if (!GlobalConst.User.Status.NORMAL.equals(dbUser.getStatus())) {
			log.error("用户{}状态异常 {}", dbUser.getUsername(), dbUser.getStatus());
			return null;
		}
		// 组装当前用户信息
		CurrentUserBase user = new CurrentUserBase();
		user.setId(dbUser.getId());
		user.setName(dbUser.getUsername());
		user.setRealName(StringUtils.isBlank(dbUser.getRealName()) ? dbUser.getUsername() : dbUser.getRealName());
		user.setTenantId(dbUser.getTenantId());
		user.setOrgId(dbUser.getOrgId());
		user.setTokenId(claims.get("id", String.class));
		//更新缓存
		starterCache.put(SysTokenCache.class, tokenId, userToken);
		return user;
	}

	@Override
	public void kickoutByUserId(String userId) {
		// Parses every cached token to read its uid; any exception for one entry, such as an
		// expired token, is logged and the loop continues with the next.
		List<SysTokenCache> list = starterCache.getAll(SysTokenCache.class, SysTokenCache.class);
		for (SysTokenCache tokenCache : list) {
			String token = tokenCache.getToken();
			try {
				Claims claims = Jwts.parser()
						.setSigningKey(this.globalConfig.getJwt().getSecret())
						.parseClaimsJws(token)
						.getBody();
				String uid = claims.get("uid", String.class);
				if (uid.equals(userId)) {
					// Invalidates by the record id, which is the token id used as the cache key.
					starterCache.invalidate(SysTokenCache.class, tokenCache.getId());
				}
			} catch (Exception e) {
				log.error(ExceptionUtils.getStackTrace(e));
			}
		}

	}

	@Override
	public void kickoutByUserName(String username) {
		// Same scan as kickoutByUserId, matching the uname claim instead.
		List<SysTokenCache> list = starterCache.getAll(SysTokenCache.class, SysTokenCache.class);
		for (SysTokenCache tokenCache : list) {
			String token = tokenCache.getToken();
			try {
				Claims claims = Jwts.parser()
						.setSigningKey(this.globalConfig.getJwt().getSecret())
						.parseClaimsJws(token)
						.getBody();
				String uname = claims.get("uname", String.class);
				if (uname.equals(username)) {
					starterCache.invalidate(SysTokenCache.class, tokenCache.getId());
				}
			} catch (Exception e) {
				log.error(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	@Override
	public Claims getJwtClaims() {
		Claims claims;
		try {
			// Reads the token from the current request through TokenUtils and parses it; any
			// failure, including no request bound to the thread, is logged and returns null.
			HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
			Jwt jwt = this.globalConfig.getJwt();
			String token = TokenUtils.getToken(request, jwt);
			claims = Jwts.parser()
					.setSigningKey(this.globalConfig.getJwt().getSecret())
					.setAllowedClockSkewSeconds(System.currentTimeMillis())
					.parseClaimsJws(token)
					.getBody();
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
			return null;
		}
		return claims;
	}
}

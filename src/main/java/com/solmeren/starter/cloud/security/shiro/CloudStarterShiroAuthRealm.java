/*
 * Authenticates a request in one of two ways and then builds the user it belongs to. A
 * SignatureAuthToken has its HTTP request's signature checked and gives its username from a
 * header. Any other supported token is parsed as a JWT, and its username comes from the "uname"
 * claim. The username is passed to UserUtils.getUser together with a loader that fetches the user,
 * menus and roles through the Feign client. The resulting CurrentUser becomes the primary
 * principal, and doGetAuthorizationInfo later casts it back to read permissions and role codes, so
 * both methods rely on that type.
 */
package com.solmeren.starter.cloud.security.shiro;

import com.solmeren.starter.cloud.security.feign.IUserFeignService;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.module.user.vo.SysCurrentUserVO;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.service.ISysSignatureService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 分布式鉴权
 */
@Component
@ConditionalOnProperty(prefix = "gc.starter.cloud.component", name = "CloudStarterShiroAuthRealm", havingValue = "CloudStarterShiroAuthRealm", matchIfMissing = true)
public class CloudStarterShiroAuthRealm extends AuthorizingRealm {

    private static final Logger log = LoggerFactory.getLogger(CloudStarterShiroAuthRealm.class);

    @Resource
    private GlobalConfig globalConfig;

    @Resource
    private IUserFeignService userFeignService;

    @Resource
    private ISysSignatureService signatureService;

    /**
     * 初始化提示
     */
    @PostConstruct
    public void initTip() {
        log.info("----------------------------------------");
        log.info("初始化 CloudStarter Shiro认证逻辑");
        log.info("----------------------------------------");
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        // Only ShiroAuthToken instances, including SignatureAuthToken, are handled by this realm;
        // any other token type is left to other realms.
        return token instanceof ShiroAuthToken;
    }

    /**
     * 授权
     * @param principals
     * @return
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // 获取当前用户
        CurrentUser user = (CurrentUser) principals.getPrimaryPrincipal();

        // 设置当前用户权限信息
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // The cast above only holds because doGetAuthenticationInfo stores a CurrentUser as the
        // primary principal.
        info.setStringPermissions(user.getPermissions());
        info.setRoles(user.getRoleCodes());
        return info;
    }

    /**
     * 认证
     * @param token
     * @return
     * @throws AuthenticationException
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // 获取用户名
        String username = null;
        // This compares the exact class, so a subclass of SignatureAuthToken would take the JWT
        // branch instead.
        if(token.getClass().equals(SignatureAuthToken.class)) {
            SignatureAuthToken signatureAuthToken = (SignatureAuthToken) token;
            // 获取请求
            HttpServletRequest request = signatureAuthToken.getRequest();
            // 签名认证
            signatureService.validateSignature(request);
            // The header is read only after validateSignature returns without throwing; if the
            // header is absent, username is null.
            username = request.getHeader("u-uname");
        } else {
            String accessToken = (String) token.getPrincipal();

            // 判断accessToken是否为字符串"null"
            if ("null".equals(accessToken)) {
                // A client that sends a missing token as the literal text "null" is rejected with
                // 401, the same as a blank token.
                throw new GlobalException("check if you set token in (header|cookie|path)", 401);
            }
            // 判断accessToken是否为空
            if (StringUtils.isBlank(accessToken)) {
                throw new GlobalException("check if you set token in (header|cookie|path)", 401);
            }
            // 解析JWT
            Claims claims = Jwts.parser()
                    .setSigningKey(globalConfig.getJwt().getSecret())
                    .parseClaimsJws(accessToken)
                    .getBody();
            // Parsing throws from jjwt if the signature does not match the configured secret or
            // the token is malformed; if the "uname" claim is missing, username is null.
            username = claims.get("uname", String.class);
        }

        // 查询用户信息
        CurrentUser currentUser = (CurrentUser) UserUtils.getUser(username, uname -> {
            log.debug("缓存中没有用户基本信息以及权限等信息，到用户中心获取");
            // 设置临时用户, 用来获取用户中心的信息
            CurrentUser temp = new CurrentUser();
            // getCurrentUser takes no argument, so the user it returns is decided by this
            // temporary anonymous user, which must be set before that call.
            temp.setName(uname);
            // 设置匿名用户
            UserUtils.putAnonUser(temp);
            CurrentUser currentUserResp = new CurrentUser();
            // The finally block removes the anonymous user even when a Feign call throws, so it is
            // not left set afterwards.
            try {
                // 获取用户信息
                SysCurrentUserVO user = userFeignService.getCurrentUser();
                // 获取导航菜单列表
                String moduleCode = globalConfig.getModule().getModuleCode();
                // This one menu list, for the configured module, feeds both the permission strings
                // and the data rules below.
                List<SysMenuEntity> navList = userFeignService.getNavList(moduleCode);
                // 获取用户角色列表
                List<SysRoleVO> roleList = userFeignService.getRoleList(user.getId());

                currentUserResp.setId(user.getId());
                currentUserResp.setName(user.getUsername());
                currentUserResp.setOrgId(user.getOrgId());
                currentUserResp.setRealName(user.getRealName());
                currentUserResp.setTenantId(user.getTenantId());
                // 设置权限信息
                currentUserResp.setPermissions(navList);
                // 设置数据规则
                currentUserResp.setDataRule(navList);
                // 设置角色信息
                currentUserResp.setRoleListByVo(roleList, moduleCode);
            }finally {
                // 清空匿名用户
                UserUtils.removeAnonUser();
            }
            // The assembled user is handed back to UserUtils.getUser as the result for this name.
            return currentUserResp;
        });
        // The credentials are the token's own principal, and the realm name ties the resulting
        // info to this realm.
        return new SimpleAuthenticationInfo(currentUser, token.getPrincipal(), getName());
    }
}

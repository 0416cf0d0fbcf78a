/*
 * A Shiro realm that authenticates the tokens built by ShiroAuthFilter and authorizes by string
 * permissions. For a SignatureAuthToken, authentication validates the request's signature and
 * loads the account named in u-uname. For other tokens it asks the token service for the token's
 * user. Either way a null user is refused, and the user becomes the principal. Authorization
 * collects the user's permission strings from IShiroService and splits each comma list into
 * trimmed entries.
 */
package com.solmeren.starter.core.shiro;

import com.solmeren.starter.cloud.security.shiro.ShiroAuthToken;
import com.solmeren.starter.cloud.security.shiro.SignatureAuthToken;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.service.IShiroService;
import com.solmeren.starter.core.service.ISysSignatureService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 本地鉴权: the token's user from the token service (the named user of a signed call), the permissions of the user's menus. Its services are resolved
 * lazily: the Shiro filter is a bean post-processor and would otherwise create them before the others are ready.
 */
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ShiroAuthRealm", havingValue = "ShiroAuthRealm", matchIfMissing = true)
public class ShiroAuthRealm extends AuthorizingRealm {

    @Lazy
    @Resource
    private ISysTokenService tokenService;

    @Lazy
    @Resource
    private IShiroService shiroService;

    @Lazy
    @Resource
    private ISysSignatureService signatureService;

    @Lazy
    @Resource
    private ISysUserService userService;

    @Override
    public boolean supports(AuthenticationToken token) {
        // Shiro consults this realm only for tokens that are ShiroAuthToken instances.
        return token instanceof ShiroAuthToken;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The primary principal is the CurrentUserBase that doGetAuthenticationInfo placed into
        // SimpleAuthenticationInfo.
        CurrentUserBase user = (CurrentUserBase) principals.getPrimaryPrincipal();
        Set<String> permissions = new HashSet<>();
        // Each entry is one string that may hold several comma-separated permissions.
        for (String menuPermissions : shiroService.getUserPermissions(user.getId())) {
            // Blank entries are skipped and stripAll trims each part, so " sys:user:list ,
            // sys:user:save" gives the two permissions sys:user:list and sys:user:save; the set
            // drops repeats across entries.
            if (StringUtils.isNotBlank(menuPermissions)) {
                permissions.addAll(Arrays.asList(StringUtils.stripAll(menuPermissions.split(","))));
            }
        }
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.setStringPermissions(permissions);
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // The token's principal string is kept below as the credentials of the returned info.
        String accessToken = (String) token.getPrincipal();
        CurrentUserBase user = token instanceof SignatureAuthToken ? getSignedUser(((SignatureAuthToken) token).getRequest())
                : tokenService.getUserFromToken(accessToken);
        // This exception has no cause, so ShiroAuthFilter shows its message as it stands.
        if (user == null) {
            throw new AuthenticationException("token失效，请重新登录");
        }
        // Passing getName() ties the principal to this realm, which lets doGetAuthorizationInfo
        // receive it later.
        return new SimpleAuthenticationInfo(user, accessToken, getName());
    }

    /**
     * The user that a signed call of another service (a cloud instance) names in u-uname.
     */
    private CurrentUserBase getSignedUser(HttpServletRequest request) {
        // A failed check throws a GlobalException, which Shiro wraps as the cause of an
        // AuthenticationException, so the filter reports the check's own message.
        signatureService.validateSignature(request);
        // u-uname is matched against username, email or phone; no match returns null, and the
        // caller turns that into a refusal.
        SysUserEntity dbUser = userService.getByCount(request.getHeader("u-uname"));
        if (dbUser == null) {
            return null;
        }
        // Only id, name, real name, tenant and org are copied; other CurrentUserBase fields keep
        // their defaults for signed calls.
        CurrentUserBase user = new CurrentUserBase();
        user.setId(dbUser.getId());
        user.setName(dbUser.getUsername());
        user.setRealName(dbUser.getRealName());
        user.setTenantId(dbUser.getTenantId());
        user.setOrgId(dbUser.getOrgId());
        return user;
    }
}

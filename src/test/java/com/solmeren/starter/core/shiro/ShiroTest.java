package com.solmeren.starter.core.shiro;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.utils.JwtUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class ShiroTest extends AbstractServerTest {

    private static final String PROTECTED = "/sys/userCacheClear";

    @Resource
    private IStarterCache starterCache;

    @Resource
    private SysUserDao userDao;

    @Test
    void aCallWithoutAValidTokenIsAnswered401() {
        assertThat(rest.getForObject(PROTECTED, R.class).getCode()).isEqualTo(401);
        assertThat(call(PROTECTED, "no.jwt.here").getCode()).isEqualTo(401);
        // a token the cache no longer holds (logged out, kicked out, timed out)
        String token = SignIn.admin();
        starterCache.invalidate(SysTokenCache.class, JwtUtils.parseWithOutValidate(token).getString("id"));
        assertThat(call(PROTECTED, token).getCode()).isEqualTo(401);
    }

    @Test
    void aTokenPassesAndRequiresPermissionsIsEnforced() {
        assertThat(call(PROTECTED, SignIn.admin()).getCode()).isEqualTo(200);
        assertThat(call(PROTECTED, SignIn.token(userWithoutRoles().getId())).getCode()).isEqualTo(403);
    }

    @Test
    void anonymousPathsRunWithoutToken() {
        // no handler under an anonymous path: the call reaches the dispatcher, which answers 404
        assertThat(rest.getForEntity("/sys/login/no-such-path", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(rest.getForObject("/sys/no-such-path", R.class).getCode()).isEqualTo(401);
    }

    private R<?> call(String path, String token) {
        return rest.exchange(path, HttpMethod.GET, SignIn.with(token), R.class).getBody();
    }

    private SysUserEntity userWithoutRoles() {
        SysUserEntity user = SignIn.user("core-no-roles");
        if (user == null) {
            user = new SysUserEntity();
            user.setUsername("core-no-roles");
            user.setRealName("core-no-roles");
            user.setStatus(1);
            userDao.insert(user);
        }
        return user;
    }
}

package com.solmeren.starter.core.shiro;

import com.solmeren.starter.common.config.GlobalConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.mgt.DefaultSessionStorageEvaluator;
import org.apache.shiro.mgt.DefaultSubjectDAO;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;

/**
 * Shiro: the realms, the token filter on every path but the anonymous ones, @RequiresPermissions enforced, @Async work
 * run as its caller.
 */
@Configuration
public class ShiroConfig {

    @Bean
    public DefaultWebSecurityManager securityManager(List<Realm> realms) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealms(realms);
        // each call signs in with its token, so no subject is kept in a session
        DefaultSubjectDAO subjectDAO = (DefaultSubjectDAO) securityManager.getSubjectDAO();
        ((DefaultSessionStorageEvaluator) subjectDAO.getSessionStorageEvaluator()).setSessionStorageEnabled(false);
        return securityManager;
    }

    @Bean("shiroFilter")
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager, GlobalConfig globalConfig) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);
        Map<String, Filter> filters = new HashMap<>();
        filters.put("token", new ShiroAuthFilter(globalConfig.getJwt()));
        shiroFilter.setFilters(filters);

        Map<String, String> filterMap = new LinkedHashMap<>();
        // 登录、验证码、注册、忘记密码、CAS
        filterMap.put("/sys/login/**", "anon");
        filterMap.put("/sys/captcha/**", "anon");
        filterMap.put("/sys/regist", "anon");
        filterMap.put("/sys/register/**", "anon");
        filterMap.put("/sys/forgotPwd/**", "anon");
        filterMap.put("/cas/**", "anon");
        // @InjectAnonUser
        filterMap.put("/sys/category/children/tree/**", "anon");
        // the report engine checks the token itself, through JmuReportTokenService
        filterMap.put("/jmreport/**", "anon");
        filterMap.put("/**", "token");
        shiroFilter.setFilterChainDefinitionMap(filterMap);
        return shiroFilter;
    }

    @Bean
    public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(SecurityManager securityManager) {
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }

    /**
     * An @Async task (on the executor of @EnableAsync) runs as the request that submitted it, its subject or none, not as
     * the subject that its pool thread inherited from the request that made the thread, and leaves none behind.
     */
    @Bean
    public TaskDecorator subjectTaskDecorator() {
        return task -> {
            // the submitting thread's security manager and subject (a copy; empty when it has none)
            Map<Object, Object> resources = ThreadContext.getResources();
            return () -> {
                ThreadContext.remove();
                ThreadContext.setResources(resources);
                try {
                    task.run();
                } finally {
                    ThreadContext.remove();
                }
            };
        };
    }
}

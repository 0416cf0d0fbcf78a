/*
 * Turns a successful CAS validation response for an unknown user into a new local account and a
 * logged-in browser session. handle reads the user, contact details, org name and org code from
 * the response XML. It finds or creates the org by name, attaches the module's ordinary role and
 * the default tenant, and saves the user. It then issues a token for the new user id, caches the
 * ticket-to-token pair, and redirects the browser to the UI with that token. The bean is only
 * registered when cas.noUserServiceClass names this class.
 */
package com.solmeren.starter.sso.cas.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.DefaultColumnValue;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.utils.XmlUtils;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.sso.cas.cache.TicketCache;
import com.solmeren.starter.sso.cas.config.CasConfig;
import com.solmeren.starter.sso.cas.service.ICasNoUserService;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.security.SecureRandom;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * cas返回结果没有本地用户时，根据返回的用户信息创建本地用户并登录
 *
 */
@Service
@ConditionalOnProperty(prefix = "cas", value = "noUserServiceClass", havingValue = "com.solmeren.starter.sso.cas.service.impl.PassportSolmeRenNoUserServiceImpl")
public class PassportSolmeRenNoUserServiceImpl implements ICasNoUserService {

    private static final Logger log = LoggerFactory.getLogger(PassportSolmeRenNoUserServiceImpl.class);

    @Resource
    private ISysUserService userService;

    @Resource
    private ISysRoleService roleService;

    @Resource
    private ISysOrgService orgService;

    /**
     * Supplies the module code used to build the role code, and the default tenant id.
     */
    @Resource
    private GlobalConfig globalConfig;

    @Resource
    private ISysTokenService tokenService;

    /**
     * Holds TicketCache entries keyed by CAS ticket, tying each ticket to the token issued for it.
     */
    @Resource
    private IStarterCache starterCache;

    /**
     * Provides the UI base URL used for the final redirect.
     */
    @Resource
    private CasConfig casConfig;

    /**
     * The steps must stay in this order: the org id is needed before the user is saved, and the
     * saved user's id is needed before a token can be issued.
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, String ticket, String serviceResponse) {
        // 解析cas返回结果中的用户名
        String username = XmlUtils.getTextForElement(serviceResponse, "user");

        // 把返回值中的用户信息封装到用户实体中
        String realName = XmlUtils.getTextForElement(serviceResponse, "realname");
        String telephone = XmlUtils.getTextForElement(serviceResponse, "telephone");
        String email = XmlUtils.getTextForElement(serviceResponse, "email");
        // The org code is only used if a new org has to be created below.
        String code = XmlUtils.getTextForElement(serviceResponse, "code");
        SysUserDTO userDTO = new SysUserDTO();
        userDTO.setUsername(username);
        userDTO.setRealName(realName);
        userDTO.setPhone(telephone);
        userDTO.setEmail(email);
        // 生成一个随机数密码
        String pwd = RandomStringUtils.random(10, 0, 0, true, false, null, new SecureRandom());
        // The stored value is the hex SHA-256 of the hex SHA-256 of the password followed by the
        // password itself.
        String encodePwd = new Sha256Hash(new Sha256Hash(pwd).toHex() + pwd).toHex();
        userDTO.setPassword(encodePwd);
        // A fixed masked placeholder; none of the response fields read here carries an ID card
        // value.
        userDTO.setIdCard("***");
        userDTO.setStatus(GlobalConst.User.Status.NORMAL);
        // 获取当前用户的组织
        String orgName = XmlUtils.getTextForElement(serviceResponse, "organize");
        // 查询该组织是否存在，不存在则创建
        LambdaQueryWrapper<SysOrgEntity> orgQueryWrapper = new LambdaQueryWrapper<>();
        // Orgs are matched by exact name only, not by code.
        orgQueryWrapper.eq(SysOrgEntity::getName, orgName);
        SysOrgEntity org = orgService.getOne(orgQueryWrapper);
        if(org == null) {
            // A new org becomes a top-level node under parent "0" with order number 1.
            org = new SysOrgEntity();
            org.setName(orgName);
            org.setCode(code);
            org.setParentId("0");
            org.setOrderNum(1);
            orgService.save(org);

            // The path columns need the id generated by save, so they are written in a second
            // update. For example, id 42 gives ids "0.42", while names and codes hold just this
            // org's own name and code.
            LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.set(SysOrgEntity::getIds, "0." + org.getId());
            updateWrapper.set(SysOrgEntity::getNames, org.getName());
            updateWrapper.set(SysOrgEntity::getCodes, org.getCode());
            updateWrapper.eq(SysOrgEntity::getId, org.getId());
            orgService.update(updateWrapper);
        }
        // The user belongs to exactly one org, the one found or created above.
        userDTO.setBelongOrgIdList(Lists.newArrayList(org.getId()));
        // 获取当前模块的普通用户角色
        SysRoleEntity ordinaryRole = roleService.getByCode(globalConfig.getModule().getModuleCode() + "_ordinary");
        userDTO.setRoleIdList(Lists.newArrayList(ordinaryRole.getId()));
        // 设置默认租户
        DefaultColumnValue defaultColumnValue = globalConfig.getDefaultColumnValue();
        // The tenant always comes from configuration, never from the CAS response.
        userDTO.setTenantId(defaultColumnValue.getTenantId());
        userService.add(userDTO);
        // The token is issued for the id left on userDTO after add.
        SysTokenVO token = tokenService.create(userDTO.getId());
        TicketCache ticketCache = new TicketCache();
        ticketCache.setTicket(ticket);
        ticketCache.setToken(token.getToken());
        // Keyed by the ticket, so a later lookup with the same ticket finds this token.
        starterCache.put(TicketCache.class, ticketCache.getTicket(), ticketCache);
        try {
            // The UI receives the token as a query parameter, for example uiUrl +
            // "/sys/cas?token=abc".
            response.sendRedirect(casConfig.getUiUrl() + "/sys/cas?token=" + token.getToken());
        } catch (IOException e) {
            // A failed redirect is only logged; the user, org and token created above stay in
            // place.
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Standalone check of the XML parsing: it prints the user, realname, telephone and email read
     * from a sample response, then an eight-letter random string.
     */
    public static void main(String[] args) {
        String serviceResponse = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>\n" +
                "    <cas:authenticationSuccess>\n" +
                "        <cas:user>demo.user</cas:user>\n" +
                "        <cas:attributes>\n" +
                "            <cas:code>100001</cas:code>\n" +
                "            <cas:isFromNewLogin>false</cas:isFromNewLogin>\n" +
                "            <cas:authenticationDate>2021-07-22T15:25:41.830+08:00[Asia/Shanghai]</cas:authenticationDate>\n" +
                "            <cas:successfulAuthenticationHandlers>UsiAuthenticationHandler</cas:successfulAuthenticationHandlers>\n" +
                "            <cas:telephone>10000000000</cas:telephone>\n" +
                "            <cas:realname>演示用户</cas:realname>\n" +
                "            <cas:credentialType>UsiCredential</cas:credentialType>\n" +
                "            <cas:organize>示例机构-示例部门</cas:organize>\n" +
                "            <cas:authenticationMethod>UsiAuthenticationHandler</cas:authenticationMethod>\n" +
                "            <cas:longTermAuthenticationRequestTokenUsed>false</cas:longTermAuthenticationRequestTokenUsed>\n" +
                "            <cas:id>10001</cas:id>\n" +
                "            <cas:email>demo.user@mail.example</cas:email>\n" +
                "            <cas:username>demo.user</cas:username>\n" +
                "            </cas:attributes>\n" +
                "    </cas:authenticationSuccess>\n" +
                "</cas:serviceResponse>";
        System.out.println(XmlUtils.getTextForElement(serviceResponse, "user"));
        System.out.println(XmlUtils.getTextForElement(serviceResponse, "realname"));
        System.out.println(XmlUtils.getTextForElement(serviceResponse, "telephone"));
        System.out.println(XmlUtils.getTextForElement(serviceResponse, "email"));
        System.out.println(RandomStringUtils.randomAlphabetic(8));
    }
}

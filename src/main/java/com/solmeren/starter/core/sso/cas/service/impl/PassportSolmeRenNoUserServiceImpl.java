/*
 * Creates a local account on the fly when CAS authenticates a user unknown to this system, and is
 * registered only when the casNoUserService property names this class. It reads user, profile and
 * organization fields from the CAS XML response, finds or creates the organization by name, and
 * saves the user with a random password and the module's ordinary role. It then issues a token,
 * caches the ticket-to-token mapping so single sign-out can find it, and redirects the browser to
 * the UI's CAS page with the token. The order matters because the user id read from the DTO after
 * userService.add is needed for the role link and for the token.
 */
package com.solmeren.starter.core.sso.cas.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.DefaultColumnValue;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.utils.XmlUtils;
import com.solmeren.starter.core.dto.SysUserRoleDTO;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.sso.cas.cache.TicketCache;
import com.solmeren.starter.sso.cas.config.CasConfig;
import com.solmeren.starter.core.sso.cas.service.ICasNoUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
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

@Service
@ConditionalOnProperty(prefix = "gc.starter.component",  name = "casNoUserService", havingValue = "PassportSolmeRenNoUserServiceImpl")
public class PassportSolmeRenNoUserServiceImpl implements ICasNoUserService {

    private static final Logger log = LoggerFactory.getLogger(PassportSolmeRenNoUserServiceImpl.class);

    @Resource
    private ISysUserService userService;
    @Resource
    private ISysRoleService roleService;
    @Resource
    private ISysOrgService orgService;
    @Resource
    private GlobalConfig globalConfig;
    @Resource
    private ISysTokenService tokenService;
    @Resource
    private ISysUserRoleService userRoleService;
    @Resource
    private IStarterCache starterCache;
    @Resource
    private CasConfig casConfig;

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, String ticket, String serviceResponse) {
        String username = XmlUtils.getTextForElement(serviceResponse, "user");
        String realName = XmlUtils.getTextForElement(serviceResponse, "realname");
        String telephone = XmlUtils.getTextForElement(serviceResponse, "telephone");
        String email = XmlUtils.getTextForElement(serviceResponse, "email");
        // The code element is used only as the code of a newly created organization.
        String code = XmlUtils.getTextForElement(serviceResponse, "code");
        // 同步新用户
        // 1.保存用户
        SysUserDTO userDTO = new SysUserDTO();
        userDTO.setUsername(username);
        userDTO.setRealName(realName);
        userDTO.setPhone(telephone);
        userDTO.setEmail(email);
        // 随机密码，用户通过单点登录进入，不使用该密码
        String pwd = RandomStringUtils.random(10, 0, 0, true, false, null, new SecureRandom());
        // Stored as the SHA-256 hex of the SHA-256 hex of pwd followed by pwd; the plain pwd is
        // not kept anywhere after this method.
        String encodePwd = new Sha256Hash(new Sha256Hash(pwd).toHex() + pwd).toHex();
        userDTO.setPassword(encodePwd);
        // CAS supplies no ID card field, so a fixed mask is stored.
        userDTO.setIdCard("***");
        userDTO.setStatus(GlobalConst.User.Status.NORMAL);
        // 2. 关联组织、角色和租户
        // （1）查询用户所属组织，没有就新建
        String orgName = XmlUtils.getTextForElement(serviceResponse, "organize");
        LambdaQueryWrapper<SysOrgEntity> orgQueryWrapper = new LambdaQueryWrapper<>();
        // Organizations are matched by exact name; with MyBatis-Plus's default getOne, more than
        // one organization with that name raises an exception.
        orgQueryWrapper.eq(SysOrgEntity::getName, orgName);
        SysOrgEntity org = orgService.getOne(orgQueryWrapper);
        if (org == null) {
            org = new SysOrgEntity();
            org.setName(orgName);
            org.setCode(code);
            // A new organization becomes a root, with parent id "0" and order 1.
            org.setParentId("0");
            org.setOrderNum(1);
            orgService.save(org);
            // The path columns need the id generated by save, so they are filled by a second
            // update; for example, id 42 gives ids "0.42", while names and codes hold only this
            // organization's own name and code.
            LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.set(SysOrgEntity::getIds, "0." + org.getId());
            updateWrapper.set(SysOrgEntity::getNames, org.getName());
            updateWrapper.set(SysOrgEntity::getCodes, org.getCode());
            updateWrapper.eq(SysOrgEntity::getId, org.getId());
            orgService.update(updateWrapper);
        }
        userDTO.setBelongOrgIdList(Lists.newArrayList(org.getId()));
        // （2）查询模块普通用户角色
        SysRoleEntity ordinaryRole = roleService.getByCode(globalConfig.getModule().getModuleCode() + "_ordinary");
        // （3）设置租户ID
        DefaultColumnValue defaultColumnValue = globalConfig.getDefaultColumnValue();
        // New users get the tenant id configured as the global default column value.
        userDTO.setTenantId(defaultColumnValue.getTenantId());
        userService.add(userDTO);
        SysUserRoleDTO userRoleDTO = new SysUserRoleDTO();
        // The user's id is read back from the DTO after add, which is how the generated id reaches
        // the role link and the token.
        userRoleDTO.setUserId(userDTO.getId());
        userRoleDTO.setRoleIdList(Lists.newArrayList(ordinaryRole.getId()));
        userRoleDTO.setOrgId("-1");
        userRoleService.update(userRoleDTO);
        // 3. 生成token
        SysTokenVO token = tokenService.create(userDTO.getId());
        // CasSingleOutFilter later looks this entry up by the SessionIndex ticket, so it must be
        // stored under exactly the ticket passed in.
        TicketCache ticketCache = new TicketCache();
        ticketCache.setTicket(ticket);
        ticketCache.setToken(token.getToken());
        starterCache.put(TicketCache.class, ticketCache.getTicket(), ticketCache);
        try {
            // The token travels to the UI as a query parameter on /sys/cas; if the redirect fails,
            // only a log line is written.
            response.sendRedirect(casConfig.getUiUrl() + "/sys/cas?token=" + token.getToken());
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Standalone check of XmlUtils element extraction against a sample CAS validation response; it
     * prints the extracted fields and a random 8-letter string and plays no part in handle.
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
                "            <cas:realname>示例用户</cas:realname>\n" +
                "            <cas:credentialType>UsiCredential</cas:credentialType>\n" +
                "            <cas:organize>示例组织-示例部门</cas:organize>\n" +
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

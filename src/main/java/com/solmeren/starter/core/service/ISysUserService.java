/*
 * Declares the user service over SysUserEntity. It offers paged searches by user group, role
 * group, org and menu, and lookups by account, username, phone, email, role or name list. It also
 * covers creation and updates from SysUserDTO, status, password and login-success updates,
 * deletions by ids or org, and existence checks. ShiroAuthRealm resolves the user named in a
 * signed call through getByCount, so that lookup decides which account a signed call acts as.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.dto.RepeatDTO;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.module.user.dto.SysUserSearchDTO;
import com.solmeren.starter.common.module.user.vo.SysUserVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysMenuAuditSearchDTO;
import com.solmeren.starter.core.dto.SysUserStatusDTO;

import java.util.List;
import java.util.Set;

public interface ISysUserService extends ISuperService<SysUserEntity> {

    PageVO<SysUserEntity> getPage4UserGroup(SysUserSearchDTO searchDTO);

    PageVO<SysUserEntity> getPage4RoleGroup(SysUserSearchDTO searchDTO);

    /**
     * Returns a set, so a permission granted through several routes appears once.
     */
    Set<String> getPermission(String userId);

    void resetPassword(List<String> userIdList);

    /**
     * the user whose username, email or phone is the given account
     */
    SysUserEntity getByCount(String count);

    SysUserEntity getByUserName(String username);

    SysUserEntity getByPhone(String phone);

    SysUserEntity getByEmail(String email);

    void add(SysUserDTO userDTO);

    void updateStatus(SysUserStatusDTO userStatusDTO);

    void updateLoginSuccessInfo(String userId);

    void updatePwdByPhone(String phone, String password);

    void updatePwdByEmail(String email, String password);

    void update(SysUserDTO userDTO);

    void updateInfo(SysUserEntity user);

    void deleteUserIds(List<String> userIdList);

    void deleteByOrg(String orgId);

    /**
     * Returns a primitive boolean, whereas checkPhoneExist and checkEmailExist below return a
     * boxed Boolean.
     */
    boolean existByOrgId(String orgId);

    boolean repeatRegister(RepeatDTO repeatDTO);

    PageVO<SysUserEntity> getMyOrgUserPage(SysUserSearchDTO searchDTO);

    PageVO<SysUserEntity> getAllMyOrgUserPage(SysUserSearchDTO searchDTO);

    PageVO<SysUserEntity> getUserListByOrgId(SysUserSearchDTO searchDTO);

    List<SysUserEntity> getUserListByRoleId(String roleId);

    PageVO<SysUserEntity> getUserPageByMenuId(SysMenuAuditSearchDTO searchDTO);

    Boolean checkPhoneExist(String phone);

    Boolean checkEmailExist(String email);

    /**
     * Takes user ids and returns entities, mirroring the role service's validationWeight, which
     * also takes a module code.
     */
    List<SysUserEntity> validationWeight(List<String> userIdList);

    List<SysUserVO> getByNameList(List<String> nameList);
}

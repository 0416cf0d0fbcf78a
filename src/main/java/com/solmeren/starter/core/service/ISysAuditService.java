/*
 * Contract of the audit service, built on ISuperService of SysUserEntity, for paging and listing
 * SysAuditVO records, running batch actions on arrays of user ids, and looking up menus and users
 * in both directions.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.core.dto.SysAccountAuditSearchDTO;
import com.solmeren.starter.core.dto.SysMenuAuditSearchDTO;
import com.solmeren.starter.core.vo.SysAuditVO;
import java.util.List;

public interface ISysAuditService extends ISuperService<SysUserEntity> {

    PageVO<SysAuditVO> getPage(SysAccountAuditSearchDTO searchDTO);

    List<SysAuditVO> listAudit();

    void pwdDelayBatch(String[] ids);

    void liftBan(String[] ids);

    /**
     * The two lookups run in opposite directions: the users of a menu come back paged, while the
     * menus of a user come back as a plain list.
     */
    PageVO<SysUserEntity> getUserPageByMenuId(SysMenuAuditSearchDTO searchDTO);

    List<SysMenuEntity> getMenuListByUserId(String userId);
}

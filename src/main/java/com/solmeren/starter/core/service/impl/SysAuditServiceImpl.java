/*
 * Audits user accounts for eight security problems: default password, no recent login, password
 * not changed recently, password expiring soon, password expired, missing phone, missing email and
 * locked status. getPage filters a paged query by one type code from "1" to "8", or by all
 * problems combined when the type is blank. listAudit uses the same combined condition without
 * paging or search. For every user returned, setTypeList works out in memory which problems apply
 * and joins their labels into securityAudit. pwdDelayBatch and liftBan update the selected ids,
 * and the last two methods pass straight through to the user and menu services.
 */
package com.solmeren.starter.core.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.GlobalUtils;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.dto.SysAccountAuditSearchDTO;
import com.solmeren.starter.core.dto.SysMenuAuditSearchDTO;
import com.solmeren.starter.core.service.ISysAuditService;
import com.solmeren.starter.core.service.ISysLoginAuthService;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysAuditVO;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Spring registers this bean when gc.starter.component.ISysAuditService is absent or equals
 * "SysAuditServiceImpl", so another implementation can replace it through configuration.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysAuditService", havingValue = "SysAuditServiceImpl", matchIfMissing = true)
public class SysAuditServiceImpl extends ServiceImpl<SysUserDao, SysUserEntity> implements ISysAuditService {

    @Resource
    private GlobalConfig globalConfig;
    @Resource
    private ISysLoginAuthService loginAuthService;
    @Resource
    private ISysUserService userService;

    @Resource
    private ISysMenuService menuService;
    /**
     * Milliseconds per day, 86,400,000; the long factor makes the day-count products in
     * setTypeList long arithmetic.
     */
    private static final Long DAY_TO_MS_MULTIPLIER = 24 * 60 * 60 * 1000L;


    @Override
    public PageVO<SysAuditVO> getPage(SysAccountAuditSearchDTO searchDTO) {
        // The search key and the nickname, job number and username columns go to wrapperLike; the
        // type filters below are then added on top of whatever it builds.
        LambdaQueryWrapper<SysUserEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(), SysUserEntity::getNickname, SysUserEntity::getJobNumber, SysUserEntity::getUsername);
        QueryWrapperUtils.wrapperSort("audit", SysUserEntity.class, queryWrapper, searchDTO, null, SysUserEntity::getUsername, SysUserEntity::getPwdExpireDate, SysUserEntity::getLastPwdUpdateDate, SysUserEntity::getLastLoginDate, SysUserEntity::getRealName, SysUserEntity::getJobNumber, SysUserEntity::getNickname, SysUserEntity::getCompany, SysUserEntity::getResponsibility, SysUserEntity::getAddress, SysUserEntity::getWeight, SysUserEntity::getUpdateDate);
        List<SysAuditVO> list = Lists.newArrayList();
        // Type "1" matches only when encry of the configured default password yields exactly the
        // stored password value.
        if("1".equals(searchDTO.getType())){
            queryWrapper.eq(SysUserEntity::getPassword, loginAuthService.encry(globalConfig.getPassword().getDefaultPwd()));
        }
        if("3".equals(searchDTO.getType())){
            // Type "3": last login at or before now minus notLoginDays, e.g. with 30 the user has
            // not logged in for at least 30 days.
            queryWrapper.le(SysUserEntity::getLastLoginDate, DateTime.now().plusDays(-globalConfig.getAudit().getNotLoginDays()).toDate());
        }
        if("2".equals(searchDTO.getType())){
            queryWrapper.le(SysUserEntity::getLastPwdUpdateDate, DateTime.now().plusDays(-globalConfig.getAudit().getChangeDays()).toDate());
        }
        if("4".equals(searchDTO.getType())){
            // Type "4" keeps expiry dates in the range (now, now + noticeDate days], so expired
            // passwords fall only under type "5".
            queryWrapper.le(SysUserEntity::getPwdExpireDate, DateTime.now().plusDays(globalConfig.getPassword().getNoticeDate()).toDate());
            queryWrapper.gt(SysUserEntity::getPwdExpireDate,new Date());
        }
        if("5".equals(searchDTO.getType())){
            queryWrapper.le(SysUserEntity::getPwdExpireDate, new Date());
        }
        if("6".equals(searchDTO.getType())){
            // The OR is wrapped in and(...) so it stays in parentheses and cannot bypass the
            // search-key filter.
            queryWrapper.and(wrapper -> wrapper.isNull(SysUserEntity::getPhone).or().eq(SysUserEntity::getPhone, ""));
        }
        if("7".equals(searchDTO.getType())){
            queryWrapper.and(wrapper -> wrapper.isNull(SysUserEntity::getEmail).or().eq(SysUserEntity::getEmail, ""));
        }
        if("8".equals(searchDTO.getType())){
            queryWrapper.eq(SysUserEntity::getStatus, GlobalConst.User.Status.LOCKED);
        }
        // A blank type ORs every check, grouped inside and(...). A non-blank unknown code such as
        // "9" matches none of the branches and leaves only the search-key filter.
        if(GlobalUtils.String.isBlank(searchDTO.getType())){
            queryWrapper.and(wrapper -> this.getAllConditionQuerytWrapper(wrapper));
        }
        PageVO<SysUserEntity> userPage = page(searchDTO, queryWrapper);
        // The conversion copies the paging fields, and the entity list is then replaced with the
        // audit rows built below.
        PageVO<SysAuditVO> page = BeanConvertUtils.convert(userPage, PageVO.class);
        for (SysUserEntity userEntity : userPage.getList()) {
            List<String> typeList = Lists.newArrayList();
            SysAuditVO auditVO = new SysAuditVO();
            BeanUtil.copyProperties(userEntity, auditVO);
            // Labels are recomputed per row, so a user found through one type may still show
            // several labels.
            setTypeList(typeList, userEntity);
            auditVO.setSecurityAudit(StringUtils.join(typeList, " | "));
            list.add(auditVO);
        }
        page.setList(list);
        return page;
    }


    @Override
    public List<SysAuditVO> listAudit() {
        // No search key or sort is applied here, and an empty result returns null rather than an
        // empty list.
        LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
        List<SysAuditVO> auditList = Lists.newArrayList();
        this.getAllConditionQuerytWrapper(queryWrapper);
        List<SysUserEntity> userList = this.list(queryWrapper);
        if(userList == null || userList.size() == 0){
            return null;
        }
        for (SysUserEntity userEntity : userList) {
            List<String> typeList = Lists.newArrayList();
            SysAuditVO auditVO = new SysAuditVO();
            BeanUtil.copyProperties(userEntity, auditVO);
            setTypeList(typeList, userEntity);
            auditVO.setSecurityAudit(StringUtils.join(typeList, " | "));
            // 根据值填入status,gender等值
            if (GlobalConst.User.Status.NORMAL.equals(auditVO.getStatus())){
                auditVO.setStatusStr("正常");
            }
            if (GlobalConst.User.Status.LOCKED.equals(auditVO.getStatus())){
                auditVO.setStatusStr("锁住");
            }
            if (GlobalConst.User.Gender.MAN.equals(auditVO.getGender())){
                auditVO.setGenderStr("男");
            }
            if (GlobalConst.User.Gender.WOMAN.equals(auditVO.getGender())){
                auditVO.setGenderStr("女");
            }
            auditList.add(auditVO);
        }
        return auditList;
    }

    /**
     * Conditions chained without or() are joined with AND, and SQL AND binds tighter than OR, so
     * the le/gt pair forms the single "expiring soon" range while every other condition is an
     * alternative. A caller adding other filters must wrap this in and(...), as getPage does.
     */
    private void getAllConditionQuerytWrapper(LambdaQueryWrapper<SysUserEntity> queryWrapper) {
        queryWrapper.eq(SysUserEntity::getPassword, loginAuthService.encry(globalConfig.getPassword().getDefaultPwd()))
                .or()
                .le(SysUserEntity::getLastLoginDate, new DateTime().plusDays(-globalConfig.getAudit().getNotLoginDays()).toDate())
                .or()
                .le(SysUserEntity::getLastPwdUpdateDate, new DateTime().plusDays(-globalConfig.getAudit().getChangeDays()).toDate())
                .or()
                .le(SysUserEntity::getPwdExpireDate, new DateTime().plusDays(globalConfig.getPassword().getNoticeDate()).toDate())
                .gt(SysUserEntity::getPwdExpireDate,new Date())
                .or()
                .le(SysUserEntity::getPwdExpireDate, new Date())
                .or()
                .isNull(SysUserEntity::getPhone)
                .or()
                .eq(SysUserEntity::getPhone, "")
                .or()
                .isNull(SysUserEntity::getEmail)
                .or()
                .eq(SysUserEntity::getEmail,"")
                .or()
                .eq(SysUserEntity::getStatus, GlobalConst.User.Status.LOCKED);
    }

    /**
     * Mirrors the query conditions in Java. It calls equals or getTime on password, lastLoginDate,
     * lastPwdUpdateDate and pwdExpireDate, so a null in any of them throws NullPointerException.
     */
    private void setTypeList(List<String> typeList, SysUserEntity userEntity) {
        if (userEntity.getPassword().equals(loginAuthService.encry(globalConfig.getPassword().getDefaultPwd()))) {
            typeList.add("未初始化密码");
        }
        // With notLoginDays 30 the threshold is 30 × 86,400,000 = 2,592,000,000 ms, and >= matches
        // the query's "at or before".
        if (System.currentTimeMillis() - userEntity.getLastLoginDate().getTime() >= globalConfig.getAudit().getNotLoginDays() * DAY_TO_MS_MULTIPLIER) {
            typeList.add("长期未登录");
        }
        if (System.currentTimeMillis() - userEntity.getLastPwdUpdateDate().getTime() >= globalConfig.getAudit().getChangeDays() * DAY_TO_MS_MULTIPLIER) {
            typeList.add("未定期修改密码");
        }
        // The window is [expiry − noticeDate days, expiry). With noticeDate 7 and expiry in 3 days
        // this label applies, and the expired label below does not.
        if (System.currentTimeMillis() >= userEntity.getPwdExpireDate().getTime() - globalConfig.getPassword().getNoticeDate() * DAY_TO_MS_MULTIPLIER && System.currentTimeMillis() < userEntity.getPwdExpireDate().getTime()) {
            typeList.add("密码即将过期");
        }
        if (System.currentTimeMillis() >= userEntity.getPwdExpireDate().getTime()) {
            typeList.add("密码已过期");
        }
        // isBlank also treats whitespace-only values as missing, whereas the query conditions
        // match only null or "".
        if (StringUtils.isBlank(userEntity.getPhone())) {
            typeList.add("未绑定手机");
        }
        if (StringUtils.isBlank(userEntity.getEmail())) {
            typeList.add("未绑定邮箱");
        }
        if (GlobalConst.User.Status.LOCKED.equals(userEntity.getStatus())){
            typeList.add("账号异常");
        }
    }

    @Override
    public void pwdDelayBatch(String[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        // The new expiry counts expireDate days from now, not from the old expiry. With 90 every
        // selected user expires 90 days from today.
        Date delayTime = DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate();
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.in(SysUserEntity::getId, ids)
                .set(SysUserEntity::getPwdExpireDate, delayTime);
        // A null or empty id array returns before this point, so the update never runs with an
        // empty IN list.
        this.update(updateWrapper);
    }

    @Override
    public void liftBan(String[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // Only the status column is set; the error counter and other columns keep their values.
        updateWrapper.in(SysUserEntity::getId, ids)
                .set(SysUserEntity::getStatus, GlobalConst.User.Status.NORMAL);
        this.update(updateWrapper);
    }

    @Override
    public PageVO<SysUserEntity> getUserPageByMenuId(SysMenuAuditSearchDTO searchDTO) {
        // Delegates unchanged to the user service.
        return userService.getUserPageByMenuId(searchDTO);
    }

    @Override
    public List<SysMenuEntity> getMenuListByUserId(String userId) {
        // Delegates unchanged to the menu service.
        return menuService.getMenuListByUserId(userId);
    }
}

/*
 * Records one failed login for a user. It counts failures that fall within the configured retry
 * window and locks the account once the count reaches the configured limit, saving the user
 * through updateById. The return value is the number of attempts left, or 0 once the account is
 * locked.
 */
package com.solmeren.starter.core.service.impl;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysLoginErrorService;
import com.solmeren.starter.core.service.ISysUserService;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @description: 登录失败处理逻辑
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysLoginErrorService", havingValue = "SysLoginErrorServiceImpl", matchIfMissing = true)
public class SysLoginErrorServiceImpl implements ISysLoginErrorService {

    @Resource
    private GlobalConfig globalConfig;

    @Resource
    private ISysUserService sysUserService;

    /**
     * Example: limit 5, window 10 min, stored count 2, last failure 3 min ago; 180,000 ms ≤
     * 600,000 ms gives count 3, which is saved, and the method returns 2.
     */
    @Override
    public Integer errorLoginHandle(SysUserEntity sysUser) {

        //获取数据库中当前登录账号最后登录失败时间
        Date lastPwdErrorDate = sysUser.getLastPwdErrorDate();
        // With no earlier failure the interval becomes 0, so this attempt counts as inside the
        // window and adds 1 to the stored count.
        if (ObjectUtils.isEmpty(lastPwdErrorDate)) {
            lastPwdErrorDate = new Date();
        }

        //获取系统设置中的重新输入密码的间隔时间(分钟)
        Integer inputErrorPasswordTime = globalConfig.getPassword().getInputErrorPasswordTime();

        //最后登录失败时间的毫秒值
        Long lastPwdErrorDateTime = lastPwdErrorDate.getTime();
        Long nowDate = System.currentTimeMillis();

        //时间间隔
        Long intervalDate = nowDate - lastPwdErrorDateTime;

        //累计的登录失败次数
        Integer pwdErrorNum = 0;

        //判断登录失败重试时间间隔配置值
        if (0 == inputErrorPasswordTime) {
            //间隔为0时不累计错误次数
        } else {
            //当最后一次登录尝试失败的时间在锁定时间范围内的时候，则进行累计，否则为第一次登录尝试
            if (intervalDate <= inputErrorPasswordTime * 60 * 1000) {
                //如果两次登陆失败时间间隔为重试时间间隔，则将重试次数+1，否则归为第一次登录失败次数
                pwdErrorNum = sysUser.getPwdErrorNum() + 1;
            } else {
                // A failure outside the window restarts the count at 1.
                pwdErrorNum = 1;
            }
        }

        //系统配置的可重试次数
        Integer errorPasswordNum = globalConfig.getPassword().getErrorPasswordNum();
        //更新当前登录尝试失败时间
        sysUser.setLastPwdErrorDate(new Date());

        // With a window of 0 the count stays 0, so a positive limit never locks the account and
        // the full limit is returned each time.
        if (pwdErrorNum < errorPasswordNum) {
            sysUser.setPwdErrorNum(pwdErrorNum);
        } else if (pwdErrorNum >= errorPasswordNum) {
            //锁住用户，并还原重试次数
            sysUser.setStatus(GlobalConst.User.Status.LOCKED);
            // The counter resets so the user starts from zero after being unlocked.
            sysUser.setPwdErrorNum(0);
            sysUserService.updateById(sysUser);
            // Returns 0 to report the lock; the user is saved just before.
            return 0;
        }
        sysUserService.updateById(sysUser);
        // The failure time and new count are saved, and the remaining attempts returned, e.g.
        // limit 5 and count 4 gives 1.
        return errorPasswordNum - pwdErrorNum;
    }

}

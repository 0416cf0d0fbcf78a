/*
 * Handles password login. The body is validated, and when captchas are enabled the captcha is
 * checked against its UUID. The user is then looked up by username and tenant, the password expiry
 * is checked and a near-expiry notice is prepared. The password and account status are verified
 * last, before a token is issued. Failures up to the expiry check throw GlobalException, while a
 * wrong password or a bad status is returned as an R error. A successful login can still carry the
 * expiry warning on the token.
 */
package com.solmeren.starter.oauth.controller;

import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.config.GlobalConfig;
import com.solmeren.starter.core.annation.SysLog;
import com.solmeren.starter.core.dto.SysLoginDTO;
import com.solmeren.starter.core.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysLoginAuthService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.validator.ValidatorUtils;
import com.solmeren.starter.plugins.validator.group.Captcha;
import com.solmeren.starter.plugins.validator.group.Uuid;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录
 *
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "登录")
@ApiSort(20)
public class SysLoginController {
    @Autowired
    private ISysCaptchaService sysCaptchaService;
    @Autowired
    private GlobalConfig globalConfig;
    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysTokenService sysTokenService;
    @Autowired
    private ISysLoginAuthService loginAuthService;

    @PostMapping("/login")
    @SysLog(value = "登录", type = 9)
    @ApiOperation(value = "登录", notes = "登录", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysTokenVO> login(@ApiParam(name = "登录参数", value = "传入json格式", required = true) @RequestBody SysLoginDTO loginDTO) {
        // 先校验基本信息
        ValidatorUtils.validateEntity(loginDTO);
        // The extra Uuid and Captcha validation groups run only when captchas are on.
        if (globalConfig.getCaptcha().isEnable()) {
            // 验证码校验
            ValidatorUtils.validateEntity(loginDTO, Uuid.class, Captcha.class);
            // The captcha is checked before any user lookup or password check.
            sysCaptchaService.validate(loginDTO.getUuid(), loginDTO.getCaptcha());
        }
        // 获取用户信息
        SysUserEntity user = sysUserService.getByCountAndTenantId(loginDTO.getUsername(), loginDTO.getTenantId());
        // The message text matches the wrong-password case, although here it is thrown rather than
        // returned.
        if (user == null) {
            throw new GlobalException("账号或密码不正确");
        }

        // 获取密码信息
        String tip = "";
        // A null expiry date means the password never expires and no tip is produced.
        if (user.getPwdExpireDate() != null) {
            // 判断密码是否过期
            Date nowTime = DateTime.now().toDate();
            Date pwdExpireTime = user.getPwdExpireDate();
            // An expiry time equal to now already counts as expired. This check runs before the
            // password is verified, so the expiry message appears even when the password is wrong.
            if (pwdExpireTime.getTime() <= nowTime.getTime()) {
                throw new GlobalException("您的密码已经过期，请联系系统管理员进行重置");
            }
            // 判读密码是否需要提醒
            if (DateTime.now().plusDays(globalConfig.getPassword().getNoticeDate()).toDate().getTime() >= pwdExpireTime.getTime()) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = formatter.format(user.getPwdExpireDate());
                tip = "您的密码将于" + date + "过期,请到页面右上角账号设置更新密码";
            }
        }

        // 判断登录密码是否正确
        if (!loginAuthService.auth(loginDTO.getPassword(), user)) {
            return R.error("账号或密码不正确");
        }
        // 判断用户状态
        if (user.getStatus() == null) {
            return R.error("账号状态异常");
        }
        if (GlobalConst.User.Status.LOCKED.equals(user.getStatus())) {
            return R.error("账号已被锁定,请联系系统管理员进行解锁");
        }
        // 创建token
        SysTokenVO tokenVO = sysTokenService.create(user.getId());
        R<SysTokenVO> r = R.success(tokenVO);
        // An empty tip means the login carries no expiry warning.
        tokenVO.setTip(tip);
        return r;
    }

}

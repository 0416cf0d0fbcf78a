/*
 * Logs a user in with an email and an emailed captcha at POST /sys/login/email and returns a token
 * for the requested terminal. No password is involved. The handler validates the body, checks the
 * terminal and the captcha stored under "login-" plus the email, and loads the user. It then
 * applies the same time-based lock rules that the password login uses, with the lock settings from
 * the global configuration. Only after that does it record the login and issue the token.
 */
package com.solmeren.starter.oauth.controller.login;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.dto.SysEmailLoginDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysEmailCaptchaServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统邮箱+验证码登录
 */
@RestController
@RequestMapping("/sys/login")
@Api(tags = "邮箱登录")
@ApiSort(20)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysEmailLoginController", havingValue = "SysEmailLoginController", matchIfMissing = true)
public class SysEmailLoginController {
	private static final Logger log = LoggerFactory.getLogger(SysEmailLoginController.class);
	@Resource
	private SysEmailCaptchaServiceImpl emailCaptchaService;
	
	@Autowired
	private ISysUserService sysUserService;
	
	@Autowired
	private ISysTokenService sysTokenService;
	
	@Resource
	private GlobalConfig globalConfig;
	
	@PostMapping("/email")
	@SysLog(value = "邮箱登录", type = 9)
	@ApiOperation(value = "邮箱登录", notes = "邮箱登录", produces = "application/json")
	public R<SysTokenVO> login(@ApiParam(name = "邮箱登录", value = "传入json格式", required = true) @RequestBody SysEmailLoginDTO emailLoginDTO) {
		// The email is logged before validation, so malformed or empty values are logged too.
		log.info("邮箱登录 {}", emailLoginDTO.getEmail());
		ValidatorUtils.validateEntity(emailLoginDTO);
	    // The terminal is checked before the captcha. The validate result is not read, so a wrong
	    // or expired code has to stop the request by throwing.
	    sysTokenService.checkAllowedTerminal(emailLoginDTO.getTerminal());
		// 如果验证码不存在或过期则返回验证码错误
		emailCaptchaService.validate("login-" + emailLoginDTO.getEmail(), emailLoginDTO.getCaptcha());
		SysUserEntity user = sysUserService.getByEmail(emailLoginDTO.getEmail());
		// Unlike the password login, an unknown email gets its own "user not found" message.
		if (user == null) {
			throw new GlobalException("用户不存在");
		}
		if (user.getStatus() == null) {
			return R.error("账号状态异常");
		}
		// A correct captcha does not bypass a lock. The rules below reuse lastPwdErrorDate and the
		// configured lock time in minutes.
		if (GlobalConst.User.Status.LOCKED.equals(user.getStatus())) {
		    //判断解锁锁定时间是否设置永久锁定,或判断是否未记录过，如果记录过说明锁定的账号，需要手动解锁
		    Integer lockTime = globalConfig.getPassword().getLockTime();
		    Long lastPwdErrorDate = user.getLastPwdErrorDate() == null ? null : user.getLastPwdErrorDate().getTime();
		    if (lockTime.intValue() == 0 || ObjectUtils.isEmpty(lastPwdErrorDate)) {
		        return R.error("账号已被锁定,请联系系统管理员进行解锁");
		    }
		    //判断当前时间值是否大于解锁时间，如果大于解锁账号，则可以登录
		    Long nowDate = System.currentTimeMillis();
		    Long lockDate = nowDate - lastPwdErrorDate;
		    // An attempt inside the window, for example 10 minutes into a 30-minute lock (600,000
		    // ≤ 1,800,000 ms), resets lastPwdErrorDate to now and saves it. Each email attempt
		    // during a lock therefore restarts the wait.
		    if(lockDate <= lockTime * 60 * 1000){
		        user.setLastPwdErrorDate(new Date());
		        sysUserService.updateById(user);
		        return R.error("账号已被锁定。请" + globalConfig.getPassword().getLockTime() + "分钟后重试");
		    }
		    // After the window has passed, the status is set to NORMAL and the whole entity is
		    // saved before the login goes on.
		    user.setStatus(GlobalConst.User.Status.NORMAL);
		    sysUserService.updateById(user);
		}
		// Success is recorded and the token created only after the status and lock checks.
		sysUserService.updateLoginSuccessInfo(user.getId());
		SysTokenVO tokenVO = sysTokenService.create(user.getId(), emailLoginDTO.getTerminal());
		
		return R.success(tokenVO);
	}
}

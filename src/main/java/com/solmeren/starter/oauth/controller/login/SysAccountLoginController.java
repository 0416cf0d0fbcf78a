/*
 * Logs a user in with username and password at POST /sys/login and returns a token for the
 * requested terminal. The handler checks the terminal, checks the image captcha when it is
 * enabled, loads the user and verifies the password. A failed password may start, extend or end a
 * time-based account lock. A correct password on a locked account either unlocks it after the lock
 * window or refuses the login. It then checks password expiry, flags default or weak passwords in
 * a tip object, records the successful login and creates the token.
 */
package com.solmeren.starter.oauth.controller.login;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.dto.SysAccountLoginDTO;
import com.solmeren.starter.common.module.login.vo.LoginTipVO;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Captcha;
import com.solmeren.starter.common.validator.group.Uuid;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysLoginAuthService;
import com.solmeren.starter.core.service.ISysLoginErrorService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysCaptchaServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统账号+密码登录
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "登录")
@ApiSort(20)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysAccountLoginController", havingValue = "SysAccountLoginController", matchIfMissing = true)
public class SysAccountLoginController {
	@Resource
	private SysCaptchaServiceImpl sysCaptchaService;
	
	@Autowired
	private GlobalConfig globalConfig;
	
	@Autowired
	private ISysUserService sysUserService;
	
	@Autowired
	private ISysTokenService sysTokenService;
	
	@Autowired
	private ISysLoginAuthService loginAuthService;
	
	@Resource
	private IWeakPwdService weakPwdService;
	
	@Resource
	private ISysLoginErrorService loginErrorService;
	
	@PostMapping("/login")
	@SysLog(value = "登录", type = 9)
	@ApiOperation(value = "登录", notes = "登录", produces = "application/json")
	public R<SysTokenVO> login(@ApiParam(name = "登录参数", value = "传入json格式", required = true) @RequestBody SysAccountLoginDTO accountLoginDTO) {
		ValidatorUtils.validateEntity(accountLoginDTO);
	    // The terminal is checked before the captcha and the credentials, so a disallowed terminal
	    // is refused without touching the user.
	    sysTokenService.checkAllowedTerminal(accountLoginDTO.getTerminal());
		if (globalConfig.getCaptcha().isEnable()) {
			// The uuid and captcha constraint groups are enforced only when the captcha is
			// enabled. Otherwise both fields may be absent.
			ValidatorUtils.validateEntity(accountLoginDTO, Uuid.class, Captcha.class);
			sysCaptchaService.validate(accountLoginDTO.getUuid(), accountLoginDTO.getCaptcha());
		}
		SysUserEntity user = sysUserService.getByUserName(accountLoginDTO.getUsername());
		// An unknown username gets the same message as a wrong password.
		if (user == null) {
			throw new GlobalException("账号或密码不正确");
		}
		// A user with no status is refused before the password is ever checked.
		if (user.getStatus() == null) {
			return R.error("账号状态异常, 请联系管理员");
		}
		// On a wrong password, lock handling runs only when the error window, the lock time and
		// the error limit are all nonzero. Otherwise the caller just gets the generic credentials
		// message.
		if (!loginAuthService.auth(accountLoginDTO.getPassword(), user)) {

            // 检测是否开启账号锁定
            if (globalConfig.getPassword().getInputErrorPasswordTime().intValue() != 0
                    && globalConfig.getPassword().getLockTime().intValue() != 0
                    && globalConfig.getPassword().getErrorPasswordNum().intValue() != 0) {
                // While the lock window is still running, a wrong password resets lastPwdErrorDate
                // to now, so each failure restarts the full wait. For example, with a lock time of
                // 30 the window is 30*60*1000 = 1,800,000 ms. A failure 10 minutes (600,000 ms)
                // after the last one stays locked for another 30 minutes.
                if (GlobalConst.User.Status.LOCKED.equals(user.getStatus())) {
                    // A locked account with no recorded error time cannot expire by time and needs
                    // a manual unlock.
                    if (user.getLastPwdErrorDate() == null) {
                        return R.error("账号已被锁定,请联系系统管理员进行解锁");
                    }
                    Long lastPwdErrorDate = user.getLastPwdErrorDate().getTime();
                    Long nowDate = System.currentTimeMillis();
                    Long lockDate = nowDate - lastPwdErrorDate;
                    if (lockDate <= globalConfig.getPassword().getLockTime() * 60 * 1000) {
                        user.setLastPwdErrorDate(new Date());
                        sysUserService.updateById(user);
                        return R.error("输入账号或密码错误次数过多，账号已锁定。请" + globalConfig.getPassword().getLockTime() + "分钟后重试");
                    } else {
                        // Once the window has passed, the account is set back to NORMAL and saved.
                        // The current failure is then counted by errorLoginHandle like any other
                        // failure.
                        user.setStatus(GlobalConst.User.Status.NORMAL);
                        sysUserService.updateById(user);
                    }
                }
                //调用错误次数处理，返回0表示账号已被锁定
                Integer loginNum = loginErrorService.errorLoginHandle(user);
                // Any nonzero count falls through to the generic credentials message below.
                if (loginNum == 0) {
                    return R.error("输入账号或密码错误次数过多，账号已锁定。请" + globalConfig.getPassword().getLockTime() + "分钟后重试");
                }
            }
            return R.error("账号或密码不正确");
		}

        
		// The correct password was given, but the account may still be locked.
		if (GlobalConst.User.Status.LOCKED.equals(user.getStatus())) {
            //判断解锁锁定时间是否设置永久锁定,或判断是否未记录过，如果记录过说明锁定的账号，需要手动解锁
            Integer lockTime = globalConfig.getPassword().getLockTime();
            Long lastPwdErrorDate = user.getLastPwdErrorDate() == null ? null : user.getLastPwdErrorDate().getTime();
            // A lock time of 0 or a missing error time means the lock never expires by itself.
            if (lockTime.intValue() == 0 || ObjectUtils.isEmpty(lastPwdErrorDate)) {
                return R.error("账号已被锁定,请联系系统管理员进行解锁");
            }
            //判断当前时间值是否大于解锁时间，如果大于解锁账号，则可以登录
            Long nowDate = System.currentTimeMillis();
            Long lockDate = nowDate - lastPwdErrorDate;
            // Unlike the wrong-password path, a correct password during the window leaves
            // lastPwdErrorDate untouched, so the wait is not extended.
            if (lockDate <= lockTime * 60 * 1000) {
                return R.error("账号已被锁定,请" + globalConfig.getPassword().getLockTime() + "分钟后重试");
            }
            // Only the status column of this user's row is updated to NORMAL. The in-memory user
            // keeps its old status, which the rest of the method does not read.
            LambdaUpdateWrapper<SysUserEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.set(SysUserEntity::getStatus, GlobalConst.User.Status.NORMAL);
            wrapper.eq(SysUserEntity::getId, user.getId());
            sysUserService.update(wrapper);
        }
		
		// 校验密码是否过期
		LoginTipVO loginTipVO = new LoginTipVO();
		String pwdWillExpireTip = "";
		if (user.getPwdExpireDate() != null) {
			Date nowTime = DateTime.now().toDate();
			Date pwdExpireTime = user.getPwdExpireDate();
			// 密码已经过期
			if (pwdExpireTime.getTime() <= nowTime.getTime()) {
				// An expired password (expiry at or before now) ends the login with an exception
				// instead of an R.error result.
				throw new GlobalException("您的密码已经过期，请联系系统管理员");
			} else {
				// 提前n天通知
				if (DateTime.now().plusDays(globalConfig.getPassword().getNoticeDate()).toDate().getTime() >= pwdExpireTime.getTime()) {
					// The tip is set when the expiry falls within noticeDate days from now. For
					// example, with noticeDate 7, an expiry 5 days away gives now+7 ≥ expiry, so
					// the tip is set.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = formatter.format(user.getPwdExpireDate());
					pwdWillExpireTip = "您的密码将于" + date + "过期,为了安全请立即修改密码";
				}
			}
		}
		loginTipVO.setPwdWillExpireTip(pwdWillExpireTip);
		
		// 校验是否是弱密码
		String defaultPwd = globalConfig.getPassword().getDefaultPwd();
		// Derives the hex of SHA-256(hex(SHA-256(default)) + default). The submitted password is
		// compared to this string, so it matches only when the client sends the password in this
		// same hashed form.
		defaultPwd = new Sha256Hash(new Sha256Hash(defaultPwd).toHex() + defaultPwd).toHex();
		if (defaultPwd.equals(accountLoginDTO.getPassword()) || weakPwdService.exist(accountLoginDTO.getPassword())) {
			loginTipVO.setWeakPwd(true);
		}
		// Login success is recorded only after every lock and expiry check has passed.
		sysUserService.updateLoginSuccessInfo(user.getId());
		// The token is bound to the same terminal that was checked at the start.
		SysTokenVO tokenVO = sysTokenService.create(user.getId(), accountLoginDTO.getTerminal());
		R<SysTokenVO> r = R.success(tokenVO);
		tokenVO.setTip(loginTipVO);
		return r;
	}
}

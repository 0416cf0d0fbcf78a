/*
 * Resets a user's password after SMS verification, served as POST /sys/forgotPwd/phone beside the
 * email variant under the same base path. The handler validates the body, refuses weak passwords,
 * checks the captcha stored for the phone, confirms that the phone belongs to a user and then
 * updates that user's password. Registration follows the property
 * gc.starter.component.SysPhoneForgotPwdController, and the controller is on when that property is
 * absent.
 */
package com.solmeren.starter.oauth.controller.forgotPwd;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.forgotPwd.dto.SysForgotPwdPhoneDTO;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysPhoneCaptchaServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统手机号找回密码控制器
 */
@RestController
@RequestMapping("/sys/forgotPwd")
@Api(tags = "手机找回密码")
@ApiSort(20)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysPhoneForgotPwdController", havingValue = "SysPhoneForgotPwdController", matchIfMissing = true)
public class SysPhoneForgotPwdController {
	
	@Resource
	private IWeakPwdService weakPwdService;
	
	@Resource
	private ISysUserService userService;
	
	@Resource
	private SysPhoneCaptchaServiceImpl phoneCaptchaService;
	
	@PostMapping("/phone")
	@SysLog(value = "手机号找回密码", type = 13)
	@ApiOperation(value = "手机号找回密码", notes = "手机号找回密码", produces = "image/jpeg")
	public R<Boolean> forgotPwdByPhone(@RequestBody SysForgotPwdPhoneDTO forgotPwdPhoneDTO) {
		ValidatorUtils.validateEntity(forgotPwdPhoneDTO);
		// The weak password is refused before the captcha is checked. The captcha key is
		// "forgotPwd-" plus the phone number, and the result of validate is not read, so a wrong
		// code must surface as an exception.
		if (weakPwdService.exist(forgotPwdPhoneDTO.getPassword())) {
			throw new GlobalException("不允许进行弱密码设置");
		}
		// 如果验证码不存在或过期则返回验证码错误
		phoneCaptchaService.validate("forgotPwd-" + forgotPwdPhoneDTO.getPhone(), forgotPwdPhoneDTO.getCaptcha());
		// Only an explicit false stops the flow here, so a null answer from checkPhoneExist lets
		// the reset go on.
		if (Boolean.FALSE.equals(userService.checkPhoneExist(forgotPwdPhoneDTO.getPhone()))) {
			throw new GlobalException("系统中没有该手机号，请确认后重新输入");
		}
		// The phone number and the raw DTO password are passed unchanged to the update.
		userService.updatePwdByPhone(forgotPwdPhoneDTO.getPhone(), forgotPwdPhoneDTO.getPassword());
		return R.success(true);
	}
	
}

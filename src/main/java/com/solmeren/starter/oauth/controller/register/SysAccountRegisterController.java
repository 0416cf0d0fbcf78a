/*
 * Handles account-and-password registration at POST /sys/regist and /sys/register, both mapped to
 * one handler. The body is validated with the Insert group, and then the password is screened
 * against the weak-password service. Only after that is the registration service called, and the
 * token it returns is wrapped in a success result. Spring registers the controller unless
 * gc.starter.component.SysAccountRegisterController is set to a value other than its class name.
 */
package com.solmeren.starter.oauth.controller.register;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.register.dto.SysRegDTO;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysAccountRegisterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统账号密码注册控制类
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "账号密码注册")
@ApiSort(value = 30)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysAccountRegisterController", havingValue = "SysAccountRegisterController", matchIfMissing = true)
public class SysAccountRegisterController {
    @Resource
    private ISysAccountRegisterService accountRegisterService;

    @Resource
    private IWeakPwdService weakPwdService;

    /**
     * 注册
     *
     * @param regDTO 账号密码注册信息
     */
    @PostMapping({"/regist", "/register"})
    @ApiOperation(value = "注册", notes = "注册用户", produces = MediaType.APPLICATION_JSON_VALUE)
    @SysLog(value = "注册用户", type = 12)
    public R<SysTokenVO> registerByAcount(@ApiParam(name = "注册用户", value = "传入json格式", required = true) @RequestBody SysRegDTO regDTO) {
        // 参数检验
        ValidatorUtils.validateEntity(regDTO, Insert.class);
        //是否使用弱密码进行设置
        if(!StringUtils.isBlank(regDTO.getPassword()) && !weakPwdService.exist(regDTO.getPassword())){
            // This line is reached only when the password is non-blank and weakPwdService.exist
            // returns false for it. The service creates the account and returns the token that
            // goes back to the caller.
            SysTokenVO tokenVO = accountRegisterService.register(regDTO);
            return R.success(tokenVO);
        }
        // A blank password or one the weak-password service knows ends here with a
        // GlobalException, so register is never called for it.
        throw new GlobalException("不允许进行弱密码设置");

    }
}

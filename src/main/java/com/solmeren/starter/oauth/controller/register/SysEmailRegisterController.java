/*
 * Handles email registration at POST /sys/register/email. The request body is validated against
 * the Insert group and then passed whole to the email registration service. The service returns a
 * token, which is wrapped in a success result. Unlike the account-and-password controller, this
 * handler does no weak-password check of its own. Spring registers the bean unless
 * gc.starter.component.SysEmailRegisterController is set to a value other than the class name.
 */
package com.solmeren.starter.oauth.controller.register;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.module.register.dto.SysRegEmailDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysEmailRegisterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统邮箱注册控制类
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "邮箱注册")
@ApiSort(value = 32)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysEmailRegisterController", havingValue = "SysEmailRegisterController", matchIfMissing = true)
public class SysEmailRegisterController {
    @Resource
    private ISysEmailRegisterService emailRegisterService;

    /**
     * 注册
     *
     * @param regEmailDTO 邮箱注册信息
     */
    @PostMapping("/register/email")
    @ApiOperation(value = "注册", notes = "注册用户", produces = MediaType.APPLICATION_JSON_VALUE)
    @SysLog(value = "注册用户", type = 12)
    public R<SysTokenVO> registerByEmail(@ApiParam(name = "注册用户", value = "传入json格式", required = true) @RequestBody SysRegEmailDTO regEmailDTO) {
        // 参数检验
        ValidatorUtils.validateEntity(regEmailDTO, Insert.class);
        // Validation has already run, so the service only gets DTOs that passed the Insert-group
        // constraints.
        SysTokenVO tokenVO = emailRegisterService.register(regEmailDTO);
        // The token from the service goes back to the caller unchanged inside R.success.
        return R.success(tokenVO);
    }

}

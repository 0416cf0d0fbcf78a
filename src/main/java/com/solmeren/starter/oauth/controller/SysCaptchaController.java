/*
 * Serves a captcha image for a UUID chosen by the client. The request is refused when captchas are
 * disabled in the global config or when the UUID fails validation. Otherwise a captcha of the
 * configured kind and size is built, its answer text is handed to the captcha service together
 * with that UUID, and the image is streamed back. The login and register endpoints later pass the
 * same UUID and the user's answer to ISysCaptchaService.validate.
 */
package com.solmeren.starter.oauth.controller;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.config.GlobalConfig;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.validator.UuidValidator;
import com.wf.captcha.ArithmeticCaptcha;
import com.wf.captcha.ChineseCaptcha;
import com.wf.captcha.ChineseGifCaptcha;
import com.wf.captcha.GifCaptcha;
import com.wf.captcha.SpecCaptcha;
import com.wf.captcha.base.Captcha;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 验证码
 *
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "验证码获取")
@ApiSort(10)
public class SysCaptchaController {
    @Resource
    private ISysCaptchaService sysCaptchaService;
    @Resource
    private GlobalConfig globalConfig;

    @GetMapping("/captcha")
    @ApiOperation(value = "获取验证码", notes = "获取验证码", produces = MediaType.IMAGE_JPEG_VALUE)
    public void captcha(HttpServletResponse response, @RequestParam("uuid") String uuid) throws IOException {
        // 判断验证码配置
        if (!globalConfig.getCaptcha().isEnable()) {
            // With captchas switched off, no image is produced at all and the request ends with an
            // exception.
            throw new GlobalException("验证码获取失败");
        }
        // The UUID is checked before any header or body is written, so a bad UUID never produces a
        // partial image response.
        if (!UuidValidator.isValid(uuid)) {
            throw new GlobalException("UUID参数不合法");
        }
        //设置请求头为输出图片类型
        response.setHeader(HttpHeaders.CACHE_CONTROL, "no-store, no-cache");
        response.setContentType(MediaType.IMAGE_JPEG_VALUE);
        Captcha captcha = null;
        // The type code picks the kind of captcha: 0 is GIF, 1 is Chinese, 2 is Chinese GIF and 3
        // is arithmetic. Any other value, negatives included, falls to the static SpecCaptcha.
        int type = globalConfig.getCaptcha().getType();
        int width = globalConfig.getCaptcha().getWidth();
        int height = globalConfig.getCaptcha().getHeight();
        int length = globalConfig.getCaptcha().getLength();

        switch (type) {
            case 0:
                captcha = new GifCaptcha(width, height, length);
                break;
            case 1:
                captcha = new ChineseCaptcha(width, height, length);
                break;
            case 2:
                captcha = new ChineseGifCaptcha(width, height, length);
                break;
            case 3:
                // Arithmetic captchas take no length, so the configured length is ignored for type
                // 3.
                captcha = new ArithmeticCaptcha(width, height);
                ((ArithmeticCaptcha) captcha).getArithmeticString();
                break;
            // The default branch covers every value not listed, so captcha is never null after the
            // switch.
            default:
                captcha = new SpecCaptcha(width, height, length);
        }
        // 获取运算的结果：
        String code = captcha.text();
        // The answer is passed to the service before the image is sent, so it is recorded even if
        // writing the image fails.
        sysCaptchaService.saveCaptcha(uuid, code);
        // Writing the image commits the response, so no header can be changed after this call.
        captcha.out(response.getOutputStream());
    }


}

/*
 * Serves an image captcha for a client-chosen UUID, storing the expected answer against that UUID
 * so a later login can compare it. The captcha feature switch and UUID format are checked first,
 * then the image style and size come from GlobalConfig. The answer is saved before the image is
 * written to the response, so the code exists by the time the client can see the picture.
 */
package com.solmeren.starter.oauth.controller.captcha;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.validator.UuidValidator;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysCaptchaServiceImpl;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 图形验证码获取
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "图形验证码获取")
@ApiSort(value = 10)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysImageCaptchaController", havingValue = "SysImageCaptchaController", matchIfMissing = true)
public class SysImageCaptchaController {

    private final static Logger log = LoggerFactory.getLogger(SysImageCaptchaController.class);

    @Resource
    private GlobalConfig globalConfig;
    @Resource
    private SysCaptchaServiceImpl sysCaptchaService;

    @GetMapping(value = "/captcha")
    @ApiOperation(value = "图形验证码", notes = "图形验证码", produces = "image/jpeg")
    public void captcha(HttpServletResponse response, @RequestParam("uuid") String uuid) throws IOException {
        // With captcha disabled the caller sees only a generic failure; the reason goes to the
        // error log.
        if (!globalConfig.getCaptcha().isEnable()) {
            log.error("验证码开关关闭，无法获取验证码");
            throw new GlobalException("验证码获取失败");
        }
        // The UUID becomes the storage key, so malformed values are refused before anything is
        // saved.
        if (!UuidValidator.isValid(uuid)) {
            throw new GlobalException("UUID参数不合法");
        }
        //设置请求头为输出图片类型
        response.setHeader("Cache-Control", "no-store, no-cache");
        response.setContentType("image/jpeg");
        Captcha captcha = null;
        // Type selects the style: 0 GIF, 1 Chinese, 2 Chinese GIF, 3 arithmetic, and any other
        // value, such as 4 or -1, falls to the standard style.
        int type = globalConfig.getCaptcha().getType();
        int width = globalConfig.getCaptcha().getWidth();
        int height = globalConfig.getCaptcha().getHeight();
        int length = globalConfig.getCaptcha().getLength();
        switch (type) {
            // GIF验证码
            case 0:
                captcha = new GifCaptcha(width, height, length);
                break;
            // 中文验证码
            case 1:
                captcha = new ChineseCaptcha(width, height, length);
                break;
            // 中文动图验证码
            case 2:
                captcha = new ChineseGifCaptcha(width, height, length);
                break;
            // 算术验证码
            case 3:
                // The arithmetic style takes no length, so the configured length is unused for
                // type 3.
                ArithmeticCaptcha arithmeticCaptcha = new ArithmeticCaptcha(width, height);
                arithmeticCaptcha.getArithmeticString();
                captcha = arithmeticCaptcha;
                break;
            // 常规验证码
            default:
                captcha = new SpecCaptcha(width, height, length);
                break;
        }
        // For every style, text() is the value the user must enter, and that is what gets stored.
        String code = captcha.text();
        sysCaptchaService.saveCaptcha(uuid, code);
        // Writing the image is the last step; an IOException here happens after the code has
        // already been saved.
        captcha.out(response.getOutputStream());
    }
}

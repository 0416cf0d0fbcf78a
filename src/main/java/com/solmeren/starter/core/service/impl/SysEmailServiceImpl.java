/*
 * Sends HTML mail through hutool's MailUtil, using a sender account built from the GlobalConfig
 * email settings on each call. send delivers one message per receiver and turns any exception into
 * a false result. sendCaptcha wraps a single address and fixed text around send.
 */
package com.solmeren.starter.core.service.impl;

import cn.hutool.extra.mail.MailAccount;
import cn.hutool.extra.mail.MailUtil;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Email;
import com.solmeren.starter.core.service.ISysEmailService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Registered unless gc.starter.component.ISysEmailService names a different implementation.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysEmailService", havingValue = "SysEmailServiceImpl", matchIfMissing = true)
public class SysEmailServiceImpl implements ISysEmailService {

    private static final Logger log = LoggerFactory.getLogger(SysEmailServiceImpl.class);
    @Resource
    private GlobalConfig globalConfig;

    @Override
    public boolean send(List<String> receiverList, String subject, String content) {
        log.info("邮件发送, 接收者: {}, 主题: {}", receiverList, subject);
        // Settings are read on every call, so changes to the config object apply to the next send.
        Email email = globalConfig.getEmail();
        MailAccount senderEmailAccount = new MailAccount();
        senderEmailAccount.setHost(email.getHost());
        senderEmailAccount.setPort(email.getPort());
        senderEmailAccount.setAuth(email.getAuth());
        senderEmailAccount.setFrom(email.getFrom());
        senderEmailAccount.setUser(email.getUser());
        senderEmailAccount.setPass(email.getPassword());
        try {
            // Each address gets its own message. The first failure stops the loop, so earlier
            // receivers already have the mail and later ones do not.
            for (String receiver : receiverList) {
                MailUtil.send(senderEmailAccount, receiver, subject, content, true);
            }
            // An empty receiver list sends nothing and still returns true.
            return true;
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    @Override
    public boolean sendCaptcha(String receiver, String captcha) {
        List<String> receiverList = Lists.newArrayList(receiver);
        // The captcha is inserted at %s in the message body, which is sent as HTML.
        return this.send(receiverList, "邮箱登录验证码", String.format("您好! 您正在通过邮箱验证方式进行系统登录，验证码为: %s ，如果您误收到此电子邮件，则可能是其他用户在尝试邮箱登录时的误操作，如果您并未发起该请求，则无需再进行任何操作，并可以放心地忽略此电子邮件。", captcha));
    }
}

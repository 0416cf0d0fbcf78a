package com.solmeren.starter.core.service;

import java.util.List;

/**
 * 邮件发送
 */
public interface ISysEmailService {

    /**
     * 发送邮件
     * @param receiverList 接收者
     * @param subject 主题
     * @param content 内容(HTML)
     * @return 是否发送成功
     */
    boolean send(List<String> receiverList, String subject, String content);

    /**
     * 发送验证码邮件
     * @param receiver 接收者
     * @param captcha 验证码
     * @return 是否发送成功
     */
    boolean sendCaptcha(String receiver, String captcha);
}

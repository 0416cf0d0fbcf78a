package com.solmeren.starter.core.utils;

import com.solmeren.starter.common.utils.SpringContextUtils;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化消息: messages*.properties, the key itself when no message is found
 */
public class MessageUtils {

    public static String get(String key) {
        MessageSource messageSource = SpringContextUtils.getBean(MessageSource.class);
        return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}

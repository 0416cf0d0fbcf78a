/*
 * Keeps the ApplicationContext in a static field when Spring sets this component up, so code
 * outside Spring can look beans up by name, type or both.
 */
package com.solmeren.starter.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Beans for code that Spring does not create.
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

    /**
     * Stays null until Spring has set this bean up, so a lookup before then throws
     * NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> requiredType) {
        return applicationContext.getBean(requiredType);
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        return applicationContext.getBean(name, requiredType);
    }
}

/*
 * Spring configuration that builds a jsoup whitelist of permitted HTML tags and attributes and
 * registers an XssEscapeFilter over all URLs using it. The whitelist bean is injected into the
 * filter registration, and each bean is created when its gc.starter.component property is missing
 * or matches its own name.
 */
package com.solmeren.starter.core.xss;

import javax.servlet.DispatcherType;

import org.jsoup.safety.Whitelist;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XssFilterConfiguration {


    /**
     * Any other value of this property skips the bean, and the filter bean below then needs a
     * Whitelist from elsewhere.
     */
    @Bean
    @ConditionalOnProperty(prefix = "gc.starter.component",name = "XssWhitelist",havingValue = "XssWhitelist",matchIfMissing = true)
    public Whitelist whiteHtmlTagList() {
        Whitelist whitelist = Whitelist.basic();
        // 需要允许相对URL作为链接通过时，设置为 true
        whitelist.preserveRelativeLinks(true);
        // img 标签允许 src、alt、style 属性
        whitelist.addAttributes("img", "src", "alt", "style");
        // 允许span标签style属性
        whitelist.addAttributes("span", "style");
        // addAttributes also permits the tag itself, so headings pass with only style.
        whitelist.addAttributes("h1", "style");
        whitelist.addAttributes("h2", "style");
        whitelist.addAttributes("h3", "style");
        whitelist.addAttributes("h4", "style");
        whitelist.addAttributes("h5", "style");
        whitelist.addAttributes("h6", "style");
        return whitelist;
    }


    @Bean
    @ConditionalOnProperty(prefix = "gc.starter.component",name = "XssEscapeFilter",havingValue = "XssEscapeFilter",matchIfMissing = true)
    public FilterRegistrationBean xssFilterRegistrationBean(Whitelist whiteHtmlTagList) {
        FilterRegistrationBean initXssFilterBean = new FilterRegistrationBean();
        initXssFilterBean.setFilter(new XssEscapeFilter(whiteHtmlTagList));
        // 过滤器执行顺序
        int order = 1;
        initXssFilterBean.setOrder(order);
        // 是否生效
        initXssFilterBean.setEnabled(true);
        // 设置过滤路由，/* 所有路径
        initXssFilterBean.addUrlPatterns("/*");
        // Only direct client requests are filtered, not forwards, includes or error dispatches.
        initXssFilterBean.setDispatcherTypes(DispatcherType.REQUEST);
        return initXssFilterBean;
    }



}

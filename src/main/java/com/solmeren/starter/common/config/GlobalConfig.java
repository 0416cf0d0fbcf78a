/*
 * Binds the settings under the gc.starter prefix into one Spring bean: each field takes the
 * sub-prefix of its own name, so gc.starter.jwt.secret fills jwt.secret and gc.starter.sms.yiDun
 * fills sms.yiDun. Every nested section is created when this object is built. A section left out
 * of the configuration therefore gives an object with null or default fields rather than a null
 * reference. The app field is a map of sections keyed by service name.
 */
package com.solmeren.starter.common.config;

import com.solmeren.starter.common.config.bean.App;
import com.solmeren.starter.common.config.bean.Audit;
import com.solmeren.starter.common.config.bean.Captcha;
import com.solmeren.starter.common.config.bean.DefaultColumnValue;
import com.solmeren.starter.common.config.bean.DefaultUser;
import com.solmeren.starter.common.config.bean.Email;
import com.solmeren.starter.common.config.bean.Jwt;
import com.solmeren.starter.common.config.bean.License;
import com.solmeren.starter.common.config.bean.Login;
import com.solmeren.starter.common.config.bean.Logger;
import com.solmeren.starter.common.config.bean.Menu;
import com.solmeren.starter.common.config.bean.Module;
import com.solmeren.starter.common.config.bean.Password;
import com.solmeren.starter.common.config.bean.Sms;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The platform's settings, bound from gc.starter.
 */
@Data
@Component
@ConfigurationProperties(prefix = "gc.starter")
public class GlobalConfig {

    /** app key and secret of each called service, by service name */
    private Map<String, App> app = new HashMap<>();

    private Audit audit = new Audit();

    private Captcha captcha = new Captcha();

    private DefaultColumnValue defaultColumnValue = new DefaultColumnValue();

    private DefaultUser defaultUser = new DefaultUser();

    private Email email = new Email();

    private Jwt jwt = new Jwt();

    private License license = new License();

    private Login login = new Login();

    private Logger logger = new Logger();

    private Menu menu = new Menu();

    private Module module = new Module();

    private Password password = new Password();

    private ResponseEncrypt responseEncrypt = new ResponseEncrypt();

    private Sms sms = new Sms();

    /**
     * Looks the service name up in the app map and gives null for a name with no entry, so callers
     * must handle a missing service.
     */
    public App getApp(String serverName) {
        return app.get(serverName);
    }
}

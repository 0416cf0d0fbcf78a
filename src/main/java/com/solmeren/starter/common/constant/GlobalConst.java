package com.solmeren.starter.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants shared by the platform's parts.
 */
public interface GlobalConst {

    interface Tenant {
        String SUPER_TENANTID = "0";
    }

    interface HasChildren {
        Integer YES = 1;
        Integer NO = 0;
    }

    interface RepeatStrategy {
        /** the value must be unique within the tenant */
        String TENANT = "tenant";
    }

    interface User {
        interface Status {
            Integer LOCKED = 0;
            Integer NORMAL = 1;
        }

        interface Gender {
            Integer MAN = 1;
            Integer WOMAN = 2;
        }

        interface UsernameUpdated {
            Integer NO = 0;
            Integer YES = 1;
        }
    }

    interface Captcha {
        interface FromType {
            Integer LOGIN = 1;
            Integer REGISTER = 2;
            Integer FORGOT_PWD = 3;
        }
    }

    interface Login {
        interface LoginStrategy {
            /** one token per user and terminal */
            int MULTI_TERMINAL = 1;
        }
    }

    interface Jwt {
        enum StoreStrategy {
            /** the token is not stored: its signature alone is checked */
            NONE,
            /** the token is stored in the token cache */
            CACHE
        }
    }

    interface Schedule {
        interface Type {
            Integer JAVA_BEAN = 1;
            Integer SPRING_BEAN = 2;
            Integer HTTP = 3;
            Integer FUNCTION = 4;
        }

        interface HttpType {
            Integer SYNC = 1;
            Integer ASYNC = 2;
        }

        interface HttpMethod {
            Integer GET = 1;
        }
    }

    interface ConfigFile {
        /** the settings files and scripts that the config command writes */
        List<String> SYS_CONFIG_FILE_NAME_LIST = Collections.unmodifiableList(Arrays.asList(
                "application.yml", "application-cloud.yml", "restart.sh", "stop.sh", "log.sh"));
    }
}

/*
 * SMS settings from gc.starter.sms; yiDun starts as an empty section, not null.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Sms {

    private YiDun yiDun = new YiDun();
}

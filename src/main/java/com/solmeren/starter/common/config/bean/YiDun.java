/*
 * SMS service secret pair, business and template ids and URL, bound under gc.starter.sms.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class YiDun {

    private String secretId;

    private String secretKey;

    private String businessId;

    private String templateId;

    private String url;
}

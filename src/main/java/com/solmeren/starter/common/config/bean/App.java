/*
 * Key and secret of one called service, held in GlobalConfig.app by name.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class App {

    private String appKey;

    private String appSecret;
}

/*
 * Captcha switch, type, width, height and length, bound from gc.starter.captcha.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Captcha {

    private boolean enable;

    private int type;

    private int width;

    private int height;

    private int length;
}

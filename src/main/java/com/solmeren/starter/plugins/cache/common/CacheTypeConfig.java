/*
 * Lombok generates the accessors for a list nesting further configs of this type.
 */
package com.solmeren.starter.plugins.cache.common;

import lombok.Data;

import java.util.List;

@Data
public class CacheTypeConfig {

    private List<CacheTypeConfig> typeCofig;
}

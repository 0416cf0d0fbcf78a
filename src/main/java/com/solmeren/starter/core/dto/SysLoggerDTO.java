package com.solmeren.starter.core.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * log level of a package, kept as an item of the dict LOGGER (name the package, value the level)
 */
@Data
@NoArgsConstructor
public class SysLoggerDTO {

    private String id;

    private String packagePreffix;

    private String level;

    public SysLoggerDTO(String name, String value) {
        this.packagePreffix = name;
        this.level = value;
    }
}

package com.solmeren.starter.core.dto;

import com.solmeren.starter.core.abstractt.AbstractSysToken;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper false and no own fields, any two instances compare equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SysTokenDTO extends AbstractSysToken {}

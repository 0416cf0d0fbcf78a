package com.solmeren.starter.core.dto;

import com.solmeren.starter.core.abstractt.AbstractSysToken;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The DTO adds no fields, so two instances compare as their base class compares them.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysTokenDTO extends AbstractSysToken {}

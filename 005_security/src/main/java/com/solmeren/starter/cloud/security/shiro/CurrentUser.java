package com.solmeren.starter.cloud.security.shiro;

import com.solmeren.starter.common.vo.CurrentUserBase;
import lombok.Data;

/**
 * This is the principal type that the realm creates and that authorization casts to.
 */
@Data
public class CurrentUser extends CurrentUserBase {
}

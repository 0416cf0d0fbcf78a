package com.solmeren.starter.common.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * The signed-in user of a call: the principal of the Shiro subject, or the anonymous user of the thread.
 */
@Data
public class CurrentUserBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** the username */
    private String name;

    private String realName;

    private String tenantId;

    private String orgId;

    /** the id of the token the user signed in with */
    private String tokenId;

    /** The CAS token service (cas.service.impl.CasSysTokenServiceImpl) fills these two from the user */
    private Integer dataPermission;

    private Boolean tenantManager;
}

package com.solmeren.starter.cas.cache;

import java.io.Serializable;

import lombok.Data;

/**
 * The token a CAS sign-in gave, under the session id it was given in (kept in {@code ticket}).
 */
@Data
public class CasTicketTokenCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticket;

    private String token;
}

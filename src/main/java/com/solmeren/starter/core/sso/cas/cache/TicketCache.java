package com.solmeren.starter.core.sso.cas.cache;

import java.io.Serializable;

import lombok.Data;

/**
 * A CAS ticket and the token its sign-in gave, under the ticket: single sign-out finds the token by the ticket.
 */
@Data
public class TicketCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticket;

    private String token;
}

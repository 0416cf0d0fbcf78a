/*
 * Spring component that answers any Camel exchange with a fixed reply.
 */
package com.solmeren.starter.plugins.camel.gateway.handler;

import org.apache.camel.Exchange;
import org.springframework.stereotype.Component;

@Component
public class ServiceHandler{

    /**
     * Never reads the exchange, so the result is always "OK".
     */
    public String handle(Exchange exchange){
        return "OK";
    }
}

/*
 * Spring REST controller bean with no request mappings, so it serves no endpoints.
 */
package com.solmeren.starter.plugins.camel.gateway.controller;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class SysServiceController {
}

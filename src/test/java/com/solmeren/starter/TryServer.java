package com.solmeren.starter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Not a test: keeps the program running behind the licence check for trying its jobs by hand over HTTP.
 * {@code mvn -B -o test -Dtest=TryServer -Dtry.minutes=20} and read the port from "TRY SERVER ON PORT".
 */
@EnabledIfSystemProperty(named = "try.minutes", matches = "\\d+")
class TryServer extends AbstractServerTest {

    @LocalServerPort
    private int port;

    @Test
    void serve() throws InterruptedException {
        System.out.println("TRY SERVER ON PORT " + port);
        Thread.sleep(Long.parseLong(System.getProperty("try.minutes")) * 60_000L);
    }
}

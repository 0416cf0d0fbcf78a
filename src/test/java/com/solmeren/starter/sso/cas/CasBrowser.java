package com.solmeren.starter.sso.cas;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: a browser's steps of a CAS sign-in against the CAS stand-in (stubs/CasServer.java), one redirect at a
 * time, keeping the program's session cookie.
 */
public class CasBrowser {

    public static final String CAS = "http://127.0.0.1:18190";

    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /** signs the user in at the stand-in for the service: the service's address with the ticket it issued */
    public String ticketFor(String service, String username, String... attributes) {
        StringBuilder url = new StringBuilder(CAS + "/login?service=" + encode(service) + "&username=" + encode(username));
        for (int i = 0; i < attributes.length; i += 2) {
            url.append('&').append(attributes[i]).append('=').append(encode(attributes[i + 1]));
        }
        return follow(url.toString());
    }

    /** a GET: the address it redirects to */
    public String follow(String url) {
        HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(url)).GET().build());
        return response.headers().firstValue("Location").orElseThrow(() -> new AssertionError(url + " answered " + response.statusCode() + " " + response.body()));
    }

    public HttpResponse<String> send(HttpRequest request) {
        try {
            return http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

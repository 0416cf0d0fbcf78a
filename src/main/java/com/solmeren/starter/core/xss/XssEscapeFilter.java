/*
 * Wraps each servlet request so that every parameter read through getParameter, getParameterValues
 * or getParameterMap first goes through Jsoup.clean with the configured whitelist. The wrapper
 * keeps no cleaned copy, so each call cleans the original values again. Headers and the request
 * body are read from the wrapped request as they are.
 */
package com.solmeren.starter.core.xss;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * Cleans the request parameters with the whitelist: tags and attributes it does not allow are dropped, text is
 * HTML-escaped.
 */
public class XssEscapeFilter implements Filter {

    /**
     * With prettyPrint off, Jsoup adds no newlines or indentation, so a value such as "a b" comes
     * back as written apart from escaping.
     */
    private static final Document.OutputSettings OUTPUT_SETTINGS = new Document.OutputSettings().prettyPrint(false);

    private final Whitelist whitelist;

    public XssEscapeFilter(Whitelist whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast expects an HTTP request. The wrapper stands in for the request only for the
        // filters and servlet that come after this one.
        chain.doFilter(new XssRequestWrapper((HttpServletRequest) request), response);
    }

    private String clean(String value) {
        // Null stays null, so a missing parameter still reads as absent rather than as an empty
        // string.
        return value == null ? null : Jsoup.clean(value, "", whitelist, OUTPUT_SETTINGS);
    }

    private String[] clean(String[] values) {
        if (values == null) {
            return null;
        }
        String[] cleaned = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            cleaned[i] = clean(values[i]);
        }
        return cleaned;
    }

    private class XssRequestWrapper extends HttpServletRequestWrapper {

        XssRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            return clean(super.getParameter(name));
        }

        @Override
        public String[] getParameterValues(String name) {
            return clean(super.getParameterValues(name));
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> map = new LinkedHashMap<>();
            // Builds a new map of cleaned copies on each call and leaves the container's parameter
            // map untouched; LinkedHashMap keeps the original order of names.
            super.getParameterMap().forEach((name, values) -> map.put(name, clean(values)));
            return map;
        }
    }
}

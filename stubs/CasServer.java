/*
 * Stand-in for a CAS server (a sign-in service; not the real one), for the program's CAS sign-in flows.
 * Run: java stubs/CasServer.java PORT
 *   GET  /login?service=URL&username=NAME[&realname=..&email=..&telephone=..&code=..&organize=..&app=..]
 *        signs NAME in and redirects to URL with a ticket it issued; the other parameters become the user's attributes.
 *   GET  /serviceValidate, /p3/serviceValidate ?service=URL&ticket=T
 *        CAS 2.0/3.0 XML: the user and attributes of T when T was issued for that service (each ticket validates once),
 *        else an authenticationFailure.
 *   POST /logout?ticket=T  posts a single sign-out request (logoutRequest with SessionIndex T) to T's service
 *        and answers the status it got back.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CasServer {

    /** a ticket's sign-in: the service it was issued for, the user and the attributes */
    record Login(String service, String user, Map<String, String> attributes) {}

    private static final Map<String, Login> TICKETS = new ConcurrentHashMap<>();
    private static final Map<String, Login> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18190");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A CAS server shows a sign-in form and checks a password; this stub signs in whoever the
        // username parameter names, with no credentials at all.
        server.createContext("/login", CasServer::login);
        server.createContext("/serviceValidate", CasServer::validate);
        server.createContext("/p3/serviceValidate", CasServer::validate);
        server.createContext("/logout", CasServer::logout);
        server.start();
        System.out.println("CAS stand-in on 127.0.0.1:" + port);
    }

    private static void login(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI());
        String service = q.remove("service");
        String user = q.remove("username");
        if (service == null || user == null || user.isBlank()) {
            answer(ex, 400, "text/plain", "service and username are required");
            return;
        }
        String ticket = "ST-" + COUNTER.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
        Login login = new Login(service, user, q);
        // Tickets here never expire and stay in SESSIONS until logout; a CAS server lets an unused
        // service ticket lapse after a few seconds.
        TICKETS.put(ticket, login);
        SESSIONS.put(ticket, login);
        ex.getResponseHeaders().add("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
        answer(ex, 302, "text/plain", "");
    }

    private static void validate(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI());
        String ticket = q.getOrDefault("ticket", "");
        Login login = TICKETS.remove(ticket);
        StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n");
        if (login == null || !login.service().equals(q.get("service"))) {
            String code = login == null ? "INVALID_TICKET" : "INVALID_SERVICE";
            xml.append("  <cas:authenticationFailure code=\"").append(code).append("\">ticket ").append(escape(ticket))
                    .append(" not recognized</cas:authenticationFailure>\n");
        } else {
            xml.append("  <cas:authenticationSuccess>\n    <cas:user>").append(escape(login.user())).append("</cas:user>\n");
            xml.append("    <cas:attributes>\n");
            login.attributes().forEach((k, v) -> xml.append("      <cas:").append(k).append(">").append(escape(v))
                    .append("</cas:").append(k).append(">\n"));
            xml.append("    </cas:attributes>\n  </cas:authenticationSuccess>\n");
        }
        xml.append("</cas:serviceResponse>\n");
        answer(ex, 200, "application/xml;charset=utf-8", xml.toString());
    }

    /**
     * A CAS server ends the browser's sign-in session, found by its cookie, on GET /logout and
     * sends a logout request to every service of that session; this stub ends only the one session
     * whose ticket the query names and tells only that ticket's service.
     */
    private static void logout(HttpExchange ex) throws IOException {
        String ticket = query(ex.getRequestURI()).getOrDefault("ticket", "");
        Login login = SESSIONS.remove(ticket);
        if (login == null) {
            answer(ex, 404, "text/plain", "no session for ticket " + ticket);
            return;
        }
        String request = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-" + COUNTER.incrementAndGet()
                + "\" Version=\"2.0\"><saml:NameID xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">" + escape(login.user())
                + "</saml:NameID><samlp:SessionIndex>" + ticket + "</samlp:SessionIndex></samlp:LogoutRequest>";
        HttpURLConnection conn = (HttpURLConnection) new URL(login.service()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("logoutRequest=" + URLEncoder.encode(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        answer(ex, 200, "text/plain", "single sign-out sent to " + login.service() + ": " + status);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

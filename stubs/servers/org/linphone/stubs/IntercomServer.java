/*
 * Stand-in for the intercom vendor's HTTP API, which can't be had: remote provisioning, device
 * pairing (add_device), push token update/disable, softphone live/confirm and the SIP settings
 * of a country. It answers from its own data and keeps what it receives. HTTP and HTTPS (the
 * self-signed localhost certificate in stubs/servers/intercom.p12, password "changeit") serve the
 * same API on 127.0.0.1.
 * Start: java stubs/servers/org/linphone/stubs/IntercomServer.java [httpPort httpsPort]
 */
package org.linphone.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IntercomServer {
    public static final String KEYSTORE = "stubs/servers/intercom.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Provisioning entries by name (GET /provisioning/{name}): number, password, host, transport, stun. */
    public final Map<String, String[]> provisioning = new ConcurrentHashMap<>(Map.of(
            "door", new String[] {"1001", "door-secret", "sip.vendor.example", "tcp", "stun.vendor.example"}));
    /** SIP domain by lower-case country code; the push server of every country is this server. */
    public final Map<String, String> domains = new ConcurrentHashMap<>(Map.of(
            "de", "sip.de.vendor.example", "ua", "sip.ua.vendor.example"));
    /** Paired device keys by known account key (the first QR code's key). */
    public final Map<String, List<String>> devices = new ConcurrentHashMap<>(Map.of(
            "BASIP-SERVER:4f2a9c", new CopyOnWriteArrayList<>()));
    /** Firebase token by phone number. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Set<String> alive = ConcurrentHashMap.newKeySet();
    public final Set<String> confirmed = ConcurrentHashMap.newKeySet();

    private HttpServer http;
    private HttpsServer https;

    /** Starts both servers; port 0 takes a free port. */
    public void start(int httpPort, int httpsPort) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public String httpAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** host:port of the HTTPS API, as the app stores a push server. */
    public String httpsAddress() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "OK";
        try {
            Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? readForm(exchange) : Map.of();
            if (path.startsWith("/provisioning/") && provisioning.containsKey(path.substring(14))) {
                String[] a = provisioning.get(path.substring(14));
                body = String.format("{\"push_server\":\"%s\",\"network\":{\"transport\":\"%s\",\"stun\":\"%s\"},"
                        + "\"account\":{\"number\":\"%s\",\"password\":\"%s\",\"host\":\"%s\"}}",
                        httpsAddress(), a[3], a[4], a[0], a[1], a[2]);
            } else if (path.startsWith("/intercom/sip-settings/country/") && domains.containsKey(path.substring(31))) {
                body = String.format("{\"push\":\"%s\",\"domain\":\"%s\"}", httpsAddress(), domains.get(path.substring(31)));
            } else if (path.equals("/api/v1/add_device")) {
                List<String> paired = devices.get(field(form, "accountKey"));
                if (paired == null) {
                    status = 403;
                    body = "Unknown account key";
                } else {
                    paired.add(field(form, "deviceKey"));
                }
            } else if (path.equals("/token/update")) {
                field(form, "platform");
                field(form, "enviroment");
                tokens.put(field(form, "phoneNumber"), field(form, "firebaseToken"));
            } else if (path.equals("/token/disable")) {
                if (tokens.remove(field(form, "phoneNumber")) == null) {
                    status = 404;
                    body = "No token";
                }
            } else if (path.equals("/api/v1/softphone/live")) {
                alive.add(field(form, "phoneNumber"));
            } else if (path.equals("/api/v1/softphone/confirm")) {
                confirmed.add(field(form, "callId"));
            } else {
                status = 404;
                body = "Not found";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String field(Map<String, String> form, String name) {
        if (!form.containsKey(name)) {
            throw new IllegalArgumentException("Missing field " + name);
        }
        return form.get(name);
    }

    public static void main(String[] args) throws Exception {
        IntercomServer server = new IntercomServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Intercom API on http://" + server.httpAddress() + " and https://" + server.httpsAddress());
        System.out.println("Provisioning: http://" + server.httpAddress() + "/provisioning/door");
        System.out.println("Pairing codes: \"BASIP-SERVER:4f2a9c " + server.httpsAddress() + "\", then any device key");
    }
}

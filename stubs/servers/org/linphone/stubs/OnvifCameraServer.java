// Stand-in for an ONVIF IP camera, a device that can't be had here: it answers a WS-Discovery Probe
// on its UDP address with a ProbeMatch whose XAddrs names its HTTP service, and serves the media
// service's GetProfiles and GetStreamUri over SOAP, checking the WS-Security UsernameToken digest
// against its own credentials (a refusal is a SOAP fault with HTTP 400).
package org.linphone.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Once start has run, two listeners work side by side: a daemon thread loops on the UDP socket
 * until stop closes it, and the HttpServer handles media calls; the HTTP server is created first
 * so getHttpPort already works when a probe is answered.
 */
public class OnvifCameraServer {
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
            + " xmlns:tt=\"http://www.onvif.org/ver10/schema\""
            + " xmlns:ter=\"http://www.onvif.org/ver10/error\">";
    /** token, name, encoding, width, height */
    private static final String[][] PROFILES = {
            {"profile_main", "mainStream", "H264", "1920", "1080"},
            {"profile_sub", "subStream", "H264", "640", "360"}};
    private static final int RTSP_PORT = 554;

    private final String host;
    private final String username;
    private final String password;
    private final String deviceId = UUID.randomUUID().toString();
    private HttpServer http;
    private DatagramSocket discovery;

    public OnvifCameraServer(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    /** Port 0 takes a free port; see getDiscoveryPort and getHttpPort. */
    public void start(int discoveryPort, int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        // Only the media service path is served, so requests to the /onvif/device_service address
        // advertised in the ProbeMatch get the HttpServer's 404, whereas an ONVIF camera answers
        // device-service calls there.
        http.createContext("/onvif/media_service", this::media);
        http.start();
        discovery = new DatagramSocket(new InetSocketAddress(host, discoveryPort));
        Thread thread = new Thread(this::answerProbes, "onvif-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        discovery.close();
        http.stop(0);
    }

    private void answerProbes() {
        byte[] buffer = new byte[65536];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                String probe = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // Any datagram containing "Probe>" gets a match; the Types and Scopes in the probe
                // are ignored, whereas WS-Discovery has a service answer only the probes it
                // matches.
                if (!probe.contains("Probe>")) {
                    continue;
                }
                byte[] answer = (ENVELOPE + "<s:Header><a:MessageID>uuid:" + UUID.randomUUID()
                        + "</a:MessageID><a:RelatesTo>" + find(probe, "MessageID>([^<]*)<")
                        + "</a:RelatesTo><a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches"
                        + "</a:Action></s:Header><s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference>"
                        + "<a:Address>urn:uuid:" + deviceId + "</a:Address></a:EndpointReference>"
                        + "<d:Types>dn:NetworkVideoTransmitter</d:Types><d:XAddrs>http://" + host + ":"
                        + getHttpPort() + "/onvif/device_service</d:XAddrs><d:MetadataVersion>1"
                        + "</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>")
                        .getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or one bad packet: the loop condition decides
            }
        }
    }

    private void media(HttpExchange exchange) throws IOException {
        String request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        int status = 400;
        String body;
        if (!authorized(request)) {
            body = fault("ter:NotAuthorized", "Sender not authorized");
        } else if (request.contains("GetProfiles")) {
            StringBuilder profiles = new StringBuilder("<trt:GetProfilesResponse>");
            for (String[] p : PROFILES) {
                profiles.append("<trt:Profiles token=\"").append(p[0]).append("\" fixed=\"true\"><tt:Name>")
                        .append(p[1]).append("</tt:Name><tt:VideoEncoderConfiguration token=\"enc_")
                        .append(p[0]).append("\"><tt:Name>enc_").append(p[0]).append("</tt:Name><tt:Encoding>")
                        .append(p[2]).append("</tt:Encoding><tt:Resolution><tt:Width>").append(p[3])
                        .append("</tt:Width><tt:Height>").append(p[4])
                        .append("</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration></trt:Profiles>");
            }
            status = 200;
            body = profiles.append("</trt:GetProfilesResponse>").toString();
        } else if (request.contains("GetStreamUri") && profile(find(request, "ProfileToken>([^<]*)<")) != null) {
            status = 200;
            // The URI names port 554 on this host, but nothing here listens there, so unlike a
            // real camera no RTSP stream is served.
            body = "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://" + host + ":" + RTSP_PORT + "/"
                    + find(request, "ProfileToken>([^<]*)<") + "</tt:Uri><tt:InvalidAfterConnect>false"
                    + "</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot>"
                    + "<tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>";
        } else {
            body = fault("ter:InvalidArgVal", "Unknown action or profile");
        }
        byte[] answer = (ENVELOPE + "<s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Digest = Base64(SHA-1(nonce + created + password)), for this camera's user only. */
    private boolean authorized(String request) {
        String nonce = find(request, "Nonce[^>]*>([^<]*)<");
        String created = find(request, "Created[^>]*>([^<]*)<");
        if (nonce == null || created == null || !username.equals(find(request, "Username>([^<]*)<"))) {
            return false;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest())
                    .equals(find(request, "Password[^>]*>([^<]*)<"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String[] profile(String token) {
        for (String[] p : PROFILES) {
            if (p[0].equals(token)) {
                return p;
            }
        }
        return null;
    }

    private static String fault(String subcode, String reason) {
        return "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>" + subcode
                + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">" + reason
                + "</s:Text></s:Reason></s:Fault>";
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    /** Arguments: [host] [discovery port] [http port] [username] [password]. */
    public static void main(String[] args) throws IOException {
        OnvifCameraServer server = new OnvifCameraServer(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 3 ? args[3] : "admin", args.length > 4 ? args[4] : "admin");
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 3702,
                args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("ONVIF camera stand-in: discovery udp " + server.host + ":" + server.getDiscoveryPort()
                + ", media http://" + server.host + ":" + server.getHttpPort() + "/onvif/media_service");
    }
}

/*
 * Talks to one ONVIF device, given by address, credentials and callbacks at construction. call()
 * starts a worker thread that builds a SOAP body for the request. soap() wraps the body in an
 * envelope with a fresh WS-Security PasswordDigest and posts it to the device's media service.
 * parse() walks the reply with a pull parser: for GetProfiles it turns each Profiles element into
 * a Stream, and for GetStreamUri it returns the text of the first Uri element. Both requests share
 * soap() and parse() and differ only in whether parse gets a list.
 */
package org.linphone.cameras;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.linphone.cameras.model.Stream;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks an ONVIF device's media service for its profiles and stream URIs over SOAP, signed with a
 * WS-Security username token. Answers reach the callbacks on a background thread.
 */
public class OnvifProfiles {
    private static final String TAG = OnvifProfiles.class.getSimpleName();
    /**
     * Shared prefix of the three OASIS URIs; soap() appends the secext, utility and password-type
     * suffixes.
     */
    private static final String WSSE =
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-";

    public interface OnvifCallbacks {
        void onStreamsReceived(List<Stream> streams);

        void onProfileReceived(String profileRtsp);
    }

    /**
     * All four fields are final, so an instance always speaks to one device with one set of
     * credentials.
     */
    private final String address;
    private final String username;
    private final String password;
    private final OnvifCallbacks callbacks;

    /**
     * @param address the device's "ip" or "ip:port"
     */
    public OnvifProfiles(String address, String username, String password, OnvifCallbacks callbacks) {
        this.address = address;
        this.username = username;
        this.password = password;
        this.callbacks = callbacks;
    }

    /**
     * 1 asks for the profiles (onStreamsReceived, empty when the device fails or refuses); 2 asks
     * for the RTSP URI of the profile whose token is given (onProfileReceived, nothing on failure).
     */
    public void call(final int request, final String profileToken) {
        // Each call gets its own thread, so the answers to two calls can arrive in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any request number other than 1 or 2 starts a thread that does nothing.
                if (request == 1) {
                    List<Stream> streams = new ArrayList<>();
                    // When soap returns null, parse leaves the list empty and the empty list is
                    // still delivered.
                    parse(soap("<trt:GetProfiles/>"), streams);
                    callbacks.onStreamsReceived(streams);
                } else if (request == 2) {
                    // The profile token is placed into the XML as given, without escaping.
                    String uri = parse(soap("<trt:GetStreamUri><trt:StreamSetup>"
                            + "<tt:Stream>RTP-Unicast</tt:Stream><tt:Transport><tt:Protocol>RTSP"
                            + "</tt:Protocol></tt:Transport></trt:StreamSetup><trt:ProfileToken>"
                            + profileToken + "</trt:ProfileToken></trt:GetStreamUri>"), null);
                    if (uri != null) {
                        callbacks.onProfileReceived(uri);
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the body in a signed envelope; returns the answer, or null when the device cannot be
     * reached or does not answer 200.
     */
    private String soap(String body) {
        try {
            // A new 16-byte nonce for each request, so no two digests repeat.
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            // The UTC timestamp is written to the second; Locale.US keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = format.format(new Date());
            // The digest is SHA-1 over nonce, then created, then password, in that order, as the
            // UsernameToken PasswordDigest requires; the device recomputes it from the Nonce and
            // Created sent alongside it.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                    + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                    + " xmlns:tt=\"http://www.onvif.org/ver10/schema\"><s:Header>"
                    + "<wsse:Security xmlns:wsse=\"" + WSSE + "wssecurity-secext-1.0.xsd\""
                    + " xmlns:wsu=\"" + WSSE + "wssecurity-utility-1.0.xsd\"><wsse:UsernameToken>"
                    + "<wsse:Username>" + username + "</wsse:Username>"
                    + "<wsse:Password Type=\"" + WSSE + "username-token-profile-1.0#PasswordDigest\">"
                    + Base64.encodeToString(sha1.digest(), Base64.NO_WRAP) + "</wsse:Password>"
                    + "<wsse:Nonce>" + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</wsse:Nonce>"
                    + "<wsu:Created>" + created + "</wsu:Created></wsse:UsernameToken></wsse:Security>"
                    + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";

            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://" + address + "/onvif/media_service").openConnection();
            // Both the connect and the read phase are cut off after 5 seconds, so a silent device
            // ends in the catch instead of holding the thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // setDoOutput turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            // The body is written and the stream closed before getResponseCode, which sends the
            // request and reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // SOAP faults come back with error statuses such as 400 or 500, so they end here as
            // null instead of reaching parse.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "device refused: " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                StringBuilder answer = new StringBuilder();
                // Reads until the stream ends, when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
                return answer.toString();
            }
        } catch (Exception e) {
            Log.w(TAG, "device not reachable at " + address, e);
            return null;
        }
    }

    /**
     * Collects the answer's profiles into streams and returns its stream URI, if any.
     */
    private static String parse(String answer, List<Stream> streams) {
        // A failed request yields null, and streams is left untouched.
        if (answer == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces processed, getName returns local names without prefixes, for example
            // "Profiles" for "trt:Profiles".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(answer));
            Stream stream = null;
            // Depth of the current Profiles element. A Name one level below it is the profile's
            // own name; with Profiles at depth 5, the Name at depth 6 is kept and a
            // VideoEncoderConfiguration's Name at depth 7 is skipped.
            int profileDepth = 0;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // The first Uri ends the parse at once, whether or not a list was passed.
                if (tag.equals("Uri")) {
                    return parser.nextText().trim();
                } else if (tag.equals("Profiles") && streams != null) {
                    stream = new Stream(parser.getAttributeValue(null, "token"));
                    profileDepth = parser.getDepth();
                    streams.add(stream);
                } else if (stream == null) {
                    continue;
                } else if (tag.equals("Name") && parser.getDepth() == profileDepth + 1) {
                    stream.setName(parser.nextText().trim());
                } else if (tag.equals("Encoding") && stream.getEncoding() == null) {
                    // The video encoder comes before the audio one in a profile.
                    stream.setEncoding(parser.nextText().trim());
                } else if (tag.equals("Width")) {
                    stream.setWidth(parser.nextText().trim());
                } else if (tag.equals("Height")) {
                    stream.setHeight(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // On a parse error the streams already added stay in the list.
            Log.w(TAG, "unreadable answer", e);
        }
        // Also reached when the document ends without any Uri.
        return null;
    }
}

/*
 * Finds ONVIF video devices on the local network by sending one WS-Discovery Probe for
 * NetworkVideoTransmitter types over UDP. probe() then collects replies until the deadline passes
 * or a receive times out, and reports the host and port of every service address it finds through
 * onActiveOnvifDevice. onScanFinished follows exactly once per probe, whether the scan succeeded
 * or failed. Subclasses supply both callbacks and decide which thread they use.
 */
package org.linphone.cameras;

import android.util.Log;

import io.evercam.network.discovery.DiscoveredCamera;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WS-Discovery of ONVIF devices. probe() blocks while it waits for answers, so callers run it off
 * the main thread. The destination (the multicast group by default) and the wait are read from the
 * system properties onvif.discovery.address, onvif.discovery.port and onvif.discovery.wait (ms).
 */
public abstract class OnvifDiscovery {
    private static final String TAG = OnvifDiscovery.class.getSimpleName();
    private static final Pattern XADDRS = Pattern.compile("XAddrs>\\s*([^<\\s]+)");

    public abstract void onActiveOnvifDevice(DiscoveredCamera camera);

    public abstract void onScanFinished();

    public void probe() {
        // Each probe gets a fresh random MessageID.
        String probe = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header>"
                + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
                + "<a:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
                + "</s:Header><s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types>"
                + "</d:Probe></s:Body></s:Envelope>";
        // The socket binds to a free local port, and the answers are sent back to that port.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = probe.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length,
                    InetAddress.getByName(System.getProperty("onvif.discovery.address", "239.255.255.250")),
                    Integer.getInteger("onvif.discovery.port", 3702)));
            // The deadline is fixed once, so the total wait stays within the configured time
            // however many answers arrive.
            long end = System.currentTimeMillis() + Integer.getInteger("onvif.discovery.wait", 3000);
            // 65536 bytes holds any UDP datagram; the buffer is reused for every receive.
            byte[] buffer = new byte[65536];
            // The remaining time is recomputed each round and is always above zero here, so
            // setSoTimeout never gets 0, which would mean waiting forever. With a 3000 ms wait and
            // an answer after 1200 ms, the next receive waits 1800 ms.
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Each ProbeMatch names the device's service addresses; the first one is used.
                Matcher matcher = XADDRS.matcher(
                        new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                // Answers are not deduplicated, so a device that answers twice is reported twice.
                while (matcher.find()) {
                    URI uri = URI.create(matcher.group(1));
                    onActiveOnvifDevice(new DiscoveredCamera(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort()));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "probe failed", e);
        }
        // This sits outside the try, so it runs after a normal end and after any failure alike.
        onScanFinished();
    }
}

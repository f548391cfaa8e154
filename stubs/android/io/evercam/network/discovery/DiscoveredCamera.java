// Stand-in for the evercam network discovery library, which no registry serves: a camera found
// on the network, with only the members the app calls (its IP and its HTTP port).
package io.evercam.network.discovery;

public class DiscoveredCamera {
    private final String ip;
    private final int http;

    public DiscoveredCamera(String ip, int http) {
        this.ip = ip;
        this.http = http;
    }

    public String getIP() {
        return ip;
    }

    public int getHttp() {
        return http;
    }

    @Override
    public String toString() {
        return "DiscoveredCamera{" + ip + ":" + http + "}";
    }
}

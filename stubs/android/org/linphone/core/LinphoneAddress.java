/*
 * Stand-in for the SIP stack's address type. The SIP stack is the maker's native library, which no
 * registry serves; this keeps the user, domain and transport of a SIP address in memory.
 */
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String userName;
    private final String domain;
    private final TransportType transport;
    private String displayName;

    public LinphoneAddress(String userName, String domain, TransportType transport) {
        this.userName = userName;
        this.domain = domain;
        this.transport = transport;
    }

    /**
     * Reads "sip:user@domain", "user@domain" or a bare user; a bare user has a null domain.
     */
    public static LinphoneAddress parse(String address) {
        String uri = address.trim();
        if (uri.startsWith("sip:")) {
            uri = uri.substring(4);
        }
        int at = uri.indexOf('@');
        if (at < 0) {
            return new LinphoneAddress(uri, null, TransportType.LinphoneTransportUdp);
        }
        return new LinphoneAddress(uri.substring(0, at), uri.substring(at + 1), TransportType.LinphoneTransportUdp);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public TransportType getTransport() {
        return transport;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        return domain == null ? "sip:" + userName : "sip:" + userName + "@" + domain;
    }

    @Override
    public String toString() {
        return asStringUriOnly();
    }
}

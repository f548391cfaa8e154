/*
 * Stand-in for the SIP stack's account (proxy configuration): the identity, its password and the
 * registration state that LinphoneCore reports.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress address;
    private final String password;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneAddress address, String password) {
        this.address = address;
        this.password = password;
    }

    public LinphoneAddress getAddress() {
        return address;
    }

    public String getPassword() {
        return password;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }
}

/*
 * Stand-in for the SIP stack's listener: LinphoneCore reports account and call states here.
 */
package org.linphone.core;

public interface LinphoneCoreListener {
    default void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }

    default void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}

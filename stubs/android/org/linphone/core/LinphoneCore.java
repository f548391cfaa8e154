/*
 * Stand-in for the SIP stack's core, the maker's native library, which no registry serves. It keeps
 * accounts and calls in memory and reports their states to its listeners on the caller's thread;
 * there is no network: an added account registers at once, and receiveCall is how a run or a test
 * makes a call arrive.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private final List<LinphoneCoreListener> listeners = new ArrayList<>();
    private final List<LinphoneProxyConfig> accounts = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();

    public LinphoneCore(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public LinphoneProxyConfig addAccount(LinphoneAddress identity, String password) {
        LinphoneProxyConfig cfg = new LinphoneProxyConfig(identity, password);
        accounts.add(cfg);
        // Both states reach the listeners before addAccount returns, so a listener can see
        // RegistrationOk for an account the caller does not hold yet. In liblinphone, registration
        // states arrive later, from the core's iterate loop.
        setState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        setState(cfg, RegistrationState.RegistrationOk, "Registration successful");
        return cfg;
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return accounts.toArray(new LinphoneProxyConfig[0]);
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        if (accounts.remove(cfg)) {
            setState(cfg, RegistrationState.RegistrationCleared, "Unregistered");
        }
    }

    public LinphoneCall invite(String address) {
        return addCall(new LinphoneCall(LinphoneAddress.parse(address), false, LinphoneCall.State.OutgoingInit));
    }

    public LinphoneCall receiveCall(String fromUri, boolean video) {
        return addCall(new LinphoneCall(LinphoneAddress.parse(fromUri), video, LinphoneCall.State.IncomingReceived));
    }

    public void acceptCall(LinphoneCall call) {
        setState(call, LinphoneCall.State.Connected, "Connected");
    }

    public void terminateCall(LinphoneCall call) {
        if (calls.remove(call)) {
            setState(call, LinphoneCall.State.End, "Call ended");
        }
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    private LinphoneCall addCall(LinphoneCall call) {
        calls.add(call);
        setState(call, call.state, call.state.name());
        return call;
    }

    private void setState(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        for (LinphoneCoreListener listener : new ArrayList<>(listeners)) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListener listener : new ArrayList<>(listeners)) {
            listener.callState(this, call, state, message);
        }
    }
}

/*
 * Stand-in for the SIP stack's call: the remote party, whether it carries video and its state.
 */
package org.linphone.core;

import java.util.UUID;

public class LinphoneCall {
    public enum State {
        IncomingReceived, OutgoingInit, Connected, End
    }

    private final LinphoneAddress remoteAddress;
    private final boolean video;
    private final String callId = UUID.randomUUID().toString();
    State state;

    LinphoneCall(LinphoneAddress remoteAddress, boolean video, State state) {
        this.remoteAddress = remoteAddress;
        this.video = video;
        this.state = state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public boolean hasVideo() {
        return video;
    }

    public State getState() {
        return state;
    }

    public String getCallId() {
        return callId;
    }
}

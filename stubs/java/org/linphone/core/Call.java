package org.linphone.core;

/**
 * Stand-in for linphone's org.linphone.core.Call (the linphone SDK is not to be had here). A call
 * to one address; its state is moved by the one who runs the SIP side, as a SIP host would.
 */
public class Call {
    public enum State {
        Idle, OutgoingInit, Connected, StreamsRunning, End, Released
    }

    private final String to;
    private volatile State state = State.Idle;

    public Call(String to) {
        this.to = to;
    }

    /** The address (the conference number) this call was placed to. */
    public String getTo() {
        return to;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
